package app.zalnolix

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.gfx.tweaks.ui.config.zalnolix.ZalnolixOptions
import com.beldetor.glng.R
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

/**
 * An entry of the left list; choosing it checks it alone and shows its section on the right.
 */
class DeviceItemBinder(
    private val leftAdapter: RendererRecyclerViewAdapter,
    private val context: Context,
    private val yMargin: Int,
    private val rightAdapter: RendererRecyclerViewAdapter
) : BaseViewRenderer.Binder<ZalnolixOptions.Entry, ViewFinder> {

    override fun bindView(entry: ZalnolixOptions.Entry, finder: ViewFinder, payloads: MutableList<Any>) {
        finder.setText(R.id.text, entry.name)
        finder.setChecked(R.id.radio, entry.checked)
        val root = finder.getRootView<View>()
        (root.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, yMargin, 0, yMargin)
        root.setOnClickListener {
            ZalnolixOptions.items.forEach { it.checked = it === entry }
            leftAdapter.notifyDataSetChanged()
            rightAdapter.setItems(entry.section)
            rightAdapter.notifyDataSetChanged()
        }
    }
}
