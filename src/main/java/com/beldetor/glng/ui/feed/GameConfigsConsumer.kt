package com.beldetor.glng.ui.feed

import android.content.pm.PackageManager
import androidx.recyclerview.widget.RecyclerView
import app.config.RoomGameConfiguration
import com.beldetor.glng.R
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import io.reactivex.functions.Consumer

class GameConfigsConsumer(private val fragment: FeedFragment, private val packageManager: PackageManager) : Consumer<List<RoomGameConfiguration>> {
    override fun accept(configs: List<RoomGameConfiguration>) {
        // Configurations of apps that are not installed are left out.
        val games = configs.filter { runCatching { packageManager.getApplicationInfo(it.packageName, 0) }.isSuccess }
                .map { FeedGameViewModel(it.packageName) }
        val adapter = fragment.view?.findViewById<RecyclerView>(R.id.game_recycler_view)?.adapter as? RendererRecyclerViewAdapter
        adapter?.setItems(games + FeedGameViewModel.Placeholder)
        adapter?.notifyDataSetChanged()
    }
}
