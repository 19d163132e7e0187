/*
 * Shows the installed games that have a launcher entry and lets the user filter them by package
 * name and pin home-screen shortcuts to them. onCreateView fetches the config DAO, onViewCreated
 * attaches the adapter, and onResume subscribes to the DAO's config stream. Each emission rebuilds
 * the sorted item list from the package manager. Both that rebuild and the search listener write
 * shared state (items, query) and then call applyFilter, which pushes the matching subset to the
 * adapter. The companion builds a shortcut whose intent reopens MainActivity with the chosen
 * package as an extra.
 */
package com.beldetor.glng.ui.configure

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.RecyclerView
import app.config.GameConfigDao
import app.configure.AppItemBinder
import app.configure.AppLabelCache
import app.configure.AppLabelComparator
import app.configure.ConfigDateComparator
import app.configure.ConfigureGameViewModel
import app.ext.common.util.extensions.getGameConfigurationDao
import app.ext.common.util.extensions.ioAndMain
import app.ui.common.BaseFragment
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.beldetor.glng.R
import com.beldetor.glng.Utils
import com.beldetor.glng.ui.MainActivity

interface FragmentHolder {
    val fragment: ConfigureGamesFragment
}

interface AppSortContext {
    val packageManager: PackageManager
}

class ConfigureGamesFragment : BaseFragment(), FragmentHolder, AppSortContext {

    override val fragment get() = this

    /**
     * requireContext throws when the fragment is not attached, so this may only be read while
     * attached.
     */
    override val packageManager: PackageManager get() = requireContext().packageManager

    /**
     * Created on first use, whether from onViewCreated or from an early applyFilter. Its single
     * renderer binds each ConfigureGameViewModel to item_configure_game through AppItemBinder.
     */
    private val recyclerViewAdapter by lazy {
        RendererRecyclerViewAdapter().apply {
            registerRenderer(ViewRenderer(R.layout.item_configure_game, ConfigureGameViewModel::class.java,
                AppItemBinder(this@ConfigureGamesFragment)
            ))
        }
    }

    lateinit var dao: GameConfigDao
    /**
     * Holds the full sorted list. applyFilter derives the visible subset from it, so a query
     * change never queries the package manager again.
     */
    private var items = listOf<ConfigureGameViewModel>()
    /**
     * An empty query matches every package, because contains("") is always true.
     */
    private var query: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu_configure_games_fragment, menu)

        val searchMenuItem = menu.findItem(R.id.action_search)
        val searchView = searchMenuItem.actionView as? SearchView

        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling, since filtering
            // already happens on each change.
            override fun onQueryTextSubmit(query: String?): Boolean { return false }

            override fun onQueryTextChange(newText: String?): Boolean {
                // A null text resets the filter to show everything.
                query = newText ?: ""
                applyFilter()
                return true
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onResume reads dao without a null check, so this assignment must succeed before the
        // first resume.
        context?.let {
            it.getGameConfigurationDao()?.let { theDao -> dao = theDao }
        }

        return inflater.inflate(R.layout.fragment_configure_games,
            container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        val ctx = requireContext()
        val packageManager = ctx.packageManager

        // The list is rebuilt from the installed apps on every emission from observeAll(), so
        // config changes re-sort it. Each resume adds another subscription to disposables.
        dao.observeAll().ioAndMain().subscribe({ gameConfigs ->
            Log.i(TAG, "got gameConfigs")
            // Emissions arrive asynchronously. If the fragment has detached by then, context is
            // null and the result is dropped.
            context?.let { ctx ->
                items = getInstalledApps(ctx)
                    .filter { packageManager.getLaunchIntentForPackage(it.packageName) != null }
                    .filter { Utils.isGame(packageManager, it.packageName) }
                    .sortedWith(AppLabelComparator(this@ConfigureGamesFragment, gameConfigs))
                    .map {
                        // Takes the first config whose package matches, or null when the game has
                        // no saved config.
                        val gameConfig = gameConfigs.find { gameConfig ->
                            gameConfig.packageName == it.packageName }

                        // The final sortedWith is stable, so games that ConfigDateComparator ranks
                        // equal keep their label order from the first sort.
                        ConfigureGameViewModel(it.packageName, gameConfig)
                    }.sortedWith(ConfigDateComparator())

                // Reapplies the current query so the rebuilt list stays filtered.
                applyFilter()

                Log.i(TAG, "setItems done")
            }
        }, { Log.e(TAG, "error get all configs from db") }).let(disposables::add)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .adapter = recyclerViewAdapter
    }

    private fun applyFilter() {
        recyclerViewAdapter.setItems(items.filter {
            // Case-sensitive substring match on the package name, not the label. For example,
            // "game" matches "com.x.mygame" but "GAME" does not.
            it.packageName.contains(query)
        })

        // A full data-set refresh redraws every row after each filter change.
        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Flag 0 requests no extra metadata. This returns all installed apps, which onResume then
     * narrows.
     */
    private fun getInstalledApps(ctx: Context) =
        ctx.packageManager.getInstalledApplications(0)

    /**
     * The host activity must be a MainActivity, or the cast throws.
     */
    fun startGame(packageName: String) {
        (activity as MainActivity).startGame(packageName)
    }

    companion object {
        private val TAG = "ConfigureGamesFragment"

        fun isPinShortcutSupported(activity: Activity): Boolean {
            return ShortcutManagerCompat.isRequestPinShortcutSupported(activity)
        }

        /**
         * Builds a shortcut that launches MainActivity for the given game and asks the launcher to
         * pin it. An unknown package is ignored silently, and any other exception is only printed.
         */
        fun createPinnedShortcut(activity: Activity, desiredGamePackageName: String) {
            try {
                val packageManager = activity.packageManager
                // Throws NameNotFoundException when the package is not installed, and the empty
                // catch below absorbs it.
                val preApplicationInfo = packageManager.getApplicationInfo(desiredGamePackageName,
                    PackageManager.GET_META_DATA)

                val launchIntent = Intent(activity, MainActivity::class.java)

                launchIntent.action = Intent.ACTION_VIEW
                launchIntent.putExtra("game_package_name_to_start", desiredGamePackageName)

                // The id depends only on the package, so pinning the same game twice reuses one
                // id, for example "com.x.game_id".
                val id = desiredGamePackageName + "_id"

                val builder = ShortcutInfoCompat.Builder(activity, id).apply {
                    setIntents(arrayOf(launchIntent))
                    // Below API 26 the label gets a suffix, so "Chess" becomes "Chess (GLTools)".
                    setShortLabel(AppLabelCache.loadLabelOrGetFromCache(preApplicationInfo, packageManager).toString()
                        + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "" else " (GLTools)"
                    )

                    val drawable = preApplicationInfo.loadIcon(packageManager)
                    var bitmap = drawable.toBitmap()

                    // Every icon is scaled to 192 by 192 pixels whatever its source size; true
                    // enables bilinear filtering.
                    val scaleTo = 192
                    bitmap = Bitmap.createScaledBitmap(bitmap, scaleTo, scaleTo, true)

                    setIcon(IconCompat.createWithBitmap(bitmap))
                }

                val shortcutInfo = builder.build()

                val pinnedShortcutCallbackIntent = ShortcutManagerCompat.createShortcutResultIntent(activity, shortcutInfo)

                // Wraps the result intent so the system can broadcast it once the pin request
                // completes.
                val successCallback = PendingIntent.getBroadcast(activity, /* request code */ 0,
                    pinnedShortcutCallbackIntent, /* flags */ 0)

                ShortcutManagerCompat.requestPinShortcut(activity, shortcutInfo,
                    successCallback.intentSender)
            } catch (se: PackageManager.NameNotFoundException) { } catch (ex: Exception) { ex.printStackTrace() }
        }
    }
}
