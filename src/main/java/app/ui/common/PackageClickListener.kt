/*
 * Click handler for one dialog row. It dismisses the dialog if it has been created, then passes
 * the row's package name to the callback.
 */
package app.ui.common

import android.app.AlertDialog
import android.view.View
import kotlin.jvm.internal.Ref

class PackageClickListener(
    private val dialog: Ref.ObjectRef<AlertDialog?>,
    private val callback: (pckage: String) -> Unit,
    private val item: PackageDialogs.PackageItem
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.element?.dismiss()
        callback(item.packageName)
    }
}
