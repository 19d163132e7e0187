package com.beldetor.glng.ui.feed

import android.view.View
import app.configure.AppLabelCache
import com.beldetor.glng.R
import com.beldetor.glng.ui.MainActivity
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

class GameItemBinder(private val fragment: FeedFragment) : BaseViewRenderer.Binder<FeedGameViewModel, ViewFinder> {
    override fun bindView(model: FeedGameViewModel, finder: ViewFinder, payloads: MutableList<Any>) {
        val packageManager = fragment.requireContext().packageManager
        val info = packageManager.getApplicationInfo(model.packageName, 0)
        finder.setText(R.id.label, AppLabelCache.loadLabelOrGetFromCache(info, packageManager))
        finder.setImageDrawable(R.id.icon, info.loadIcon(packageManager))
        finder.getRootView<View>().setOnClickListener { (fragment.activity as? MainActivity)?.startGame(model.packageName) }
    }
}
