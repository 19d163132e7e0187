package app.configure

import android.content.DialogInterface

/**
 * Stateless, so one instance serves every dialog; the dialog still dismisses itself.
 */
object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {}
}
