/*
 * Dialog button listener that sets nocompanion to true in the owner's preferences; apply writes it
 * asynchronously.
 */
package app.dialog

import android.content.DialogInterface

internal class NoCompanionClickListener(val owner: SettingsController) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        owner.prefs
                .edit()
                .putBoolean("nocompanion", true)
                .apply()
    }
}
