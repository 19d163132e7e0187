package app.ui.common

import com.beldetor.glng.ui.MainActivity

class LaunchCompanionTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        // Set before the lookup, so it stays true even when launching fails.
        MainActivity.keyNotified = true
        // Nothing to launch if the companion has no launch intent, e.g. it is not installed.
        val intent = activity.packageManager.getLaunchIntentForPackage("com.beldetor.companion")
            ?.setFlags(0)
            ?.putExtra("internal_geturl", true) ?: return

        // Request code 1 must match the result handler.
        activity.startActivityForResult(intent, 1)
    }
}
