package app.dialog

import android.content.DialogInterface

internal class ResetClickListener(val owner: SettingsController) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Ignores which button fired; every click resets the controller.
        owner.reset()
    }
}
