package com.beldetor.glng.ui.feed

import android.view.View
import com.beldetor.glng.Utils
import com.beldetor.glng.ui.feed.FeedFragment.Companion.updateStatus

/**
 * Runs off the main thread: finds the access mode, then shows it on the main thread.
 */
class LoadGameInfoAction(private val fragment: FeedFragment, private val view: View?) : () -> Unit {
    override fun invoke() {
        val context = fragment.context ?: return
        val mode = Utils.RootDetector.accessMode(context)
        fragment.activity?.runOnUiThread {
            if (fragment.isAdded) {
                fragment.updateStatus(view, mode)
            }
        }
    }
}
