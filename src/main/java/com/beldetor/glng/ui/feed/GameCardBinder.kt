package com.beldetor.glng.ui.feed

import android.view.View
import app.ui.common.LoadConfigAction
import com.beldetor.glng.R
import com.beldetor.glng.ui.MainActivity
import com.github.vivchar.rendererrecyclerviewadapter.BaseViewRenderer
import com.github.vivchar.rendererrecyclerviewadapter.ViewFinder

class GameCardBinder(private val fragment: FeedFragment) : BaseViewRenderer.Binder<FeedGameViewModel.Placeholder, ViewFinder> {
    override fun bindView(model: FeedGameViewModel.Placeholder, finder: ViewFinder, payloads: MutableList<Any>) {
        finder.setText(R.id.label, R.string.feed_load_config)
        finder.setImageResource(R.id.icon, R.drawable.ic_add_coins)
        finder.getRootView<View>().setOnClickListener {
            (fragment.activity as? MainActivity)?.let { it.coinsManager.runWithCompanion(LoadConfigAction(it)) }
        }
    }
}
