/*
 * On click, dismisses the dialog reached through the owner's action.
 */
package app.dialog

import android.view.View

class DismissClickListener(private val owner: KeyCheckSuccessConsumer) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.action.dialog.dismiss()
    }
}
