package app.ui.common

import com.beldetor.glng.ui.MainActivity
import h.e.a.c.g0.d_2

/**
 * Kept as owner so consumers can reach the activity for toasts and dialogs.
 */
class LoadConfigAction(val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // Loads the stored game configurations and offers them in a package dialog.
        d_2.a(d_2.a(activity).a())
            .a(ConfigListConsumer(this), StackTraceConsumer)
    }
}
