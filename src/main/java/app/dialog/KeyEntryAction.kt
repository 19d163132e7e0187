/*
 * Runs when the key dialog's check button is clicked: it cleans the typed key, locks the form,
 * shows progress and starts verification, and KeyCheckSuccessConsumer or KeyCheckErrorConsumer
 * restores the form afterwards.
 */
package app.dialog

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.beldetor.glng.R
import com.beldetor.glng.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class KeyEntryAction(
    val manager: SettingsController,
    val dialog: AlertDialog,
    val confirmButton: Button
): () -> Unit {
    override fun invoke() {
        val keyInput = dialog.findViewById<EditText>(R.id.dialogEntryKeyInput)!!
        val key = Regex("").replace(keyInput.text.toString(), "")
        // A key that is empty after cleaning does nothing and leaves the form enabled.
        if (key != "") {
            // Disabling the field and button blocks a second submission while a check is in
            // flight; the consumers re-enable them.
            keyInput.isEnabled = false
            confirmButton.isEnabled = false
            dialog.findViewById<LinearLayout>(R.id.dialogEntrySuccessLayout)!!.visibility = View.GONE
            dialog.findViewById<LinearLayout>(R.id.dialogEntryResultLayout)!!.visibility = View.GONE
            dialog.findViewById<TextView>(R.id.dialogResetDescription)!!.visibility = View.GONE
            dialog.findViewById<LinearLayout>(R.id.dialogEntryProgressLayout)!!.visibility = View.VISIBLE

            // Verification runs on the IO scheduler and results come back on the main thread
            // because both consumers touch views.
            Utils.RootDetector.verifyKey(key, manager.activity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KeyCheckSuccessConsumer(this, keyInput), KeyCheckErrorConsumer(this, keyInput))
        }
    }
}
