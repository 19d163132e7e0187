package app.config.listeners

import app.config.GameConfigDao
import app.config.RoomGameConfiguration
import app.ext.common.util.extensions.ioAndMain
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import io.reactivex.Single
import io.reactivex.functions.Consumer

/**
 * Sets the loaded configuration, then detects the game's engine to show its preferences.
 */
class PreferenceLoadConsumer(
    val fragment: GameConfigurationActivity.SettingsFragment,
    val packageName: String,
    val repository: GameConfigDao
) : Consumer<RoomGameConfiguration> {

    override fun accept(config: RoomGameConfiguration) {
        GameConfigurationActivity.SettingsFragment.setConfig(fragment, config)
        Single.fromCallable(EngineDetectCallable(this))
            .ioAndMain()
            .subscribe(EngineDetectConsumer(this), StackTraceLogger)
    }
}
