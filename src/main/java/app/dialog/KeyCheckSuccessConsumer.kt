/*
 * Handles the boolean result of a key check on the main thread: true puts the dialog into a
 * finished state and asks the activity to rebuild its options menu, while false shows an
 * invalid-key failure and lets the user retry.
 */
package app.dialog

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.beldetor.glng.R

import io.reactivex.functions.Consumer

class KeyCheckSuccessConsumer(val action: KeyEntryAction, private val keyInput: EditText) : Consumer<Boolean> {
    override fun accept(success: Boolean) {
        action.dialog.findViewById<LinearLayout>(R.id.dialogEntryProgressLayout)!!.visibility = View.GONE
        if (success) {
            action.dialog.findViewById<LinearLayout>(R.id.dialogEntrySuccessLayout)!!.visibility = View.VISIBLE
            // The confirm button is reused as the closing control: it is relabelled and its
            // listener is replaced by a DismissClickListener built from this consumer, so a
            // further click no longer starts a check.
            action.confirmButton.setText(R.string.ok)
            action.confirmButton.setOnClickListener(
                DismissClickListener(this)
            )
            action.confirmButton.isEnabled = true
            action.manager.activity.invalidateOptionsMenu()
        } else {
            action.dialog.findViewById<LinearLayout>(R.id.dialogEntryResultLayout)!!.visibility = View.VISIBLE
            action.dialog.findViewById<TextView>(R.id.dialogEntryStatus)!!.text =
                action.manager.activity.getString(R.string.result_failed) +
                    " (" + action.manager.activity.getString(R.string.check_key_invalid) + ")"
            keyInput.isEnabled = true
            action.confirmButton.isEnabled = true
        }
    }
}
