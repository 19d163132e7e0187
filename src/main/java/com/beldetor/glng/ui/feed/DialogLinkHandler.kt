package com.beldetor.glng.ui.feed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.beldetor.glng.R

/**
 * Tells how to fix a bad status: "nodebug" or "nothing".
 */
class DialogLinkHandler(private val fragment: FeedFragment, private val fix: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.fix_title)
                .setMessage(if (fix == "nodebug") R.string.fix_nodebug else R.string.fix_nothing)
                .setPositiveButton(R.string.ok, null)
                .show()
    }
}
