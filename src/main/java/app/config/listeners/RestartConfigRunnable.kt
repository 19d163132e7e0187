package app.config.listeners

import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import io.reactivex.functions.Action

/**
 * Reopens the configuration screen so it shows the saved configuration.
 */
class RestartConfigRunnable(private val activity: GameConfigurationActivity, private val packageName: String) : Action {
    override fun run() {
        activity.startActivity(GameConfigurationActivity.createIntent(activity, packageName))
        activity.finish()
    }
}
