package com.beldetor.glng.ui.feed

import android.util.Log
import io.reactivex.functions.Consumer

object ErrorLogger : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e("FeedFragment", "error loading game configurations", error)
    }
}
