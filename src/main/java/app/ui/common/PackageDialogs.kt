package app.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import app.configure.AppLabelCache
import com.beldetor.glng.R
import h.d.a.a.f_2
import h.d.a.a.h_2
import kotlin.jvm.internal.Ref

object PackageDialogs {
    fun showPackageDialog(
        activity: Activity,
        title: Int?,
        pckgs: List<String>,
        callback: (pckg: String) -> Unit
    ) {
        val root = activity.layoutInflater.inflate(R.layout.dialog_package_selection, null)
        // Holder lets click listeners created at bind time reach a dialog that is created later.
        val dialog = Ref.ObjectRef<AlertDialog?>()
        dialog.element = null
        val adapter = f_2()
        adapter.a(h.d.a.a.k.a(R.layout.item_package, PackageItem::class.java, object : h.d.a.a.k.a.a_2 {
            override fun a(
                item: Any,
                finder: h.d.a.a.k.b,
                payloads: MutableList<Any?>
            ) {
                item as PackageItem
                val packageManager = activity.packageManager
                // With no package manager the views are left as they are, but the click listener
                // is still set.
                if (packageManager != null) {
                    try {
                        val packageInfo =
                            packageManager.getApplicationInfo(item.packageName, PackageManager.GET_META_DATA)
                        finder.a(R.id.label, AppLabelCache.loadLabelOrGetFromCache(packageInfo, packageManager))
                        finder.a(R.id.pckage, packageInfo.packageName)
                        finder.a(R.id.icon, packageInfo.loadIcon(packageManager))
                    } catch (e: Exception) {
                        finder.a(R.id.label, item.packageName)
                        finder.a(R.id.pckage, null as CharSequence?)
                        finder.a(R.id.icon, null as Drawable?)
                    }
                }

                finder.a().setOnClickListener(PackageClickListener(dialog, callback, item))
            }
        }))
        val rv = root.findViewById<RecyclerView>(R.id.rv)
        // Rows keep the order of pckgs.
        adapter.a(pckgs.map { PackageItem(it) })
        rv.adapter = adapter


        val b = AlertDialog.Builder(activity)
        // A null title leaves the dialog untitled.
        title?.let {
            b.setTitle(it)
        }
        b.setView(root)
        // Set before show, so any click after the dialog opens can dismiss it.
        dialog.element = b.create()
        dialog.element!!.show()
    }

    data class PackageItem(val packageName: String) : h_2 {
        override fun toString(): String {
            return "PackageDialogViewModel(pckg=$packageName)"
        }
    }
}
