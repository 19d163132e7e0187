/*
 * Shared listener that ignores both dialog and view clicks, such as a Cancel button.
 */
package app.configure

import android.content.DialogInterface
import android.view.View

object NoOpClickListener : DialogInterface.OnClickListener, View.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}

    override fun onClick(v: View?) {}
}
