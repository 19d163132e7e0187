/*
 * Builds and shows a dialog that lists package names in a RecyclerView and reports the tapped one.
 * showPackageDialog inflates the layout and registers a renderer that fills each row with the
 * app's label, package name and icon. It then builds the AlertDialog. Rows reach the dialog
 * through a shared Ref holder that is filled only after the adapter is set up, so each click
 * listener reads it at click time.
 */
package app.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.configure.AppLabelCache
import com.beldetor.glng.R
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder
import com.github.vivchar.rendererrecyclerviewadapter.ViewModel
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import kotlin.jvm.internal.Ref

object PackageDialogs {
    fun showPackageDialog(
        activity: Activity,
        title: Int?,
        pckgs: List<String>,
        callback: (pckg: String) -> Unit
    ) {
        val root = activity.layoutInflater.inflate(R.layout.dialog_package_selection, null)
        // The holder lets row listeners, which are created before the dialog exists, still dismiss
        // it once it is stored below.
        val dialog = Ref.ObjectRef<AlertDialog?>()
        dialog.element = null
        val adapter = RendererRecyclerViewAdapter()
        adapter.registerRenderer(ViewRenderer(R.layout.item_package, PackageItem::class.java, object : BaseViewRenderer.Binder<PackageItem, ViewFinder> {
            override fun bindView(
                item: PackageItem,
                finder: ViewFinder,
                payloads: MutableList<Any>
            ) {
                val packageManager = activity.packageManager
                // When packageManager is null the row's views are left unset, but the click
                // listener below is still attached.
                if (packageManager != null) {
                    try {
                        val packageInfo =
                            packageManager.getApplicationInfo(item.packageName, PackageManager.GET_META_DATA)
                        finder.setText(R.id.label, AppLabelCache.loadLabelOrGetFromCache(packageInfo, packageManager))
                        finder.setText(R.id.pckage, packageInfo.packageName)
                        finder.setImageDrawable(R.id.icon, packageInfo.loadIcon(packageManager))
                    } catch (e: Exception) {
                        finder.setText(R.id.label, item.packageName)
                        finder.setText(R.id.pckage, null as CharSequence?)
                        finder.setImageDrawable(R.id.icon, null as Drawable?)
                    }
                }

                finder.getRootView<View>().setOnClickListener(PackageClickListener(dialog, callback, item))
            }
        }))
        val rv = root.findViewById<RecyclerView>(R.id.rv)
        adapter.setItems(pckgs.map { PackageItem(it) })
        rv.adapter = adapter


        val b = AlertDialog.Builder(activity)
        // A null title leaves the dialog untitled.
        title?.let {
            b.setTitle(it)
        }
        b.setView(root)
        dialog.element = b.create()
        dialog.element!!.show()
    }

    /**
     * One row model per package name; because it is a data class, two items with the same name are
     * equal.
     */
    data class PackageItem(val packageName: String) : ViewModel {
        override fun toString(): String {
            return "PackageDialogViewModel(pckg=$packageName)"
        }
    }
}
