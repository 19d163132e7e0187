/*
 * Handles a failed key check by hiding the progress row, showing the result row with a failure
 * message, and re-enabling the key field and confirm button so the user can try again.
 */
package app.dialog

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.beldetor.glng.R

import io.reactivex.functions.Consumer

import java.io.IOException

class KeyCheckErrorConsumer(private val action: KeyEntryAction, private val keyInput: EditText) : Consumer<Throwable> {
@SuppressLint("SetTextI18n")
override fun accept(err: Throwable) {
    action.dialog.findViewById<LinearLayout>(R.id.dialogEntryProgressLayout)!!.visibility = View.GONE
    action.dialog.findViewById<LinearLayout>(R.id.dialogEntryResultLayout)!!.visibility = View.VISIBLE
    // An IOException is reported with a generic connection string instead of its own message, and
    // any throwable with no message gets the bare failure text.
    if (err.message != null) {
        var errLabel: String? = err.message
        if (err is IOException) {
            errLabel = action.manager.activity.getString(R.string.check_key_net)
        }

        action.dialog.findViewById<TextView>(R.id.dialogEntryStatus)!!.text =
            action.manager.activity.getString(R.string.result_failed) + " ($errLabel)"
    }
    else {
        action.dialog.findViewById<TextView>(R.id.dialogEntryStatus)!!.setText(R.string.result_failed)
    }
    keyInput.isEnabled = true
    action.confirmButton.isEnabled = true
    }
}
