package app.dialog

import android.content.DialogInterface

/**
 * Ignores which button fired; every click applies the controller's changes.
 */
internal class ConfirmClickListener(val owner: SettingsController) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        owner.applyChanges()
    }

}
