package app.ui.common

import com.beldetor.glng.ui.MainActivity
import app.ext.common.util.extensions.getGameConfigurationDao
import app.ext.common.util.extensions.ioAndMain

/**
 * Kept as owner so consumers can reach the activity for toasts and dialogs.
 */
class LoadConfigAction(val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Loads the stored game configurations and offers them in a package dialog.
        activity.getGameConfigurationDao().getAll().ioAndMain()
            .subscribe(ConfigListConsumer(this), StackTraceConsumer)
    }
}
