package com.beldetor.glng.ui.feed

import com.github.vivchar.rendererrecyclerviewadapter.ViewModel

/**
 * A configured game on the feed; the Placeholder card closes the list.
 */
data class FeedGameViewModel(val packageName: String) : ViewModel {
    object Placeholder : ViewModel
}
