package app.dialog

import android.content.DialogInterface

internal class DismissClickListener(val owner: SettingsController) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Only clears the shown flag; nothing is applied or reset here.
        owner.shown = false
    }

}
