/*
 * Drives the configure-games tab of MainActivity under Robolectric. start installs a fixed set of
 * packages and one stored configuration, switches the bottom navigation to the tab and waits for
 * the list to lay out. Tests then read the RecyclerView's child rows, checking label, package,
 * status text and color, and remove-button visibility. The expected orders show the listing rules:
 * only launchable games appear, configured ones come first by newest update, and the rest follow
 * by label. Database reads through TestApp.db check that removal happens only on confirmation.
 */
package com.beldetor.glng

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.ShortcutManager
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.config.RoomGameConfiguration
import com.beldetor.glng.ui.MainActivity
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

/** The configure-games screen, reached from MainActivity's bottom navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1200dp") // room for every row
class ConfigureGamesTest {

    /**
     * start stores a configuration for zeta only, so alpha is always the unconfigured row.
     */
    private val zeta = "com.game.zeta"
    private val alpha = "com.game.alpha"

    @Test
    fun listsLaunchableGamesConfiguredFirst() {
        val activity = start()
        // Zeta comes before Alpha despite sorting later by name, because only zeta is configured.
        // The non-game and the game with no launch intent never appear. The last field shows the
        // remove button only on the configured row.
        assertEquals(listOf("Zeta|$zeta|${activity.getString(R.string.config_found)}|true",
                "Alpha|$alpha|${activity.getString(R.string.config_not_found)}|false"), rows(activity).map(::describe))
        rows(activity).forEach { assertNotNull(it.findViewById<ImageView>(R.id.icon).drawable) }
        // The status color tells a matching configuration from a missing one.
        assertEquals(activity.getColor(R.color.configurationMatches), status(rows(activity)[0]).currentTextColor)
        assertEquals(activity.getColor(R.color.configurationDoesNotMatch), status(rows(activity)[1]).currentTextColor)
    }

    @Test
    fun ordersConfiguredByNewestUpdateThenRestByLabelAndShowsDisabled() {
        // Omega sits at com.game.aaa, so its package name sorts first but its label last. Mid is
        // stored one hour after the epoch and disabled, against zeta's two hours.
        val activity = start {
            game("com.game.aaa", "Omega")
            game("com.game.mid", "Mid")
            store("com.game.mid", 1, false)
        }
        // Configured rows come first, newest update first: zeta at 2 h, then mid at 1 h. The
        // unconfigured rows follow by label: Alpha, then Omega.
        assertEquals(listOf(zeta, "com.game.mid", alpha, "com.game.aaa"), rows(activity).map { pkg(it) })
        // A stored but disabled configuration gets its own status text and color.
        assertEquals(activity.getString(R.string.config_found_disabled), status(rows(activity)[1]).text.toString())
        assertEquals(activity.getColor(R.color.configurationDisabled), status(rows(activity)[1]).currentTextColor)
    }

    @Test
    fun searchFiltersByPackageSubstringAndClears() {
        val activity = start()
        val item = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        item.expandActionView()
        val search = item.actionView as SearchView
        // The query matches as a substring of the package name. game.z keeps only com.game.zeta,
        // and the empty query brings back both rows.
        search.setQuery("game.z", false)
        TestApp.waitFor { rows(activity).map { pkg(it) } == listOf(zeta) }
        search.setQuery("", false)
        TestApp.waitFor { rows(activity).map { pkg(it) } == listOf(zeta, alpha) }
    }

    @Test
    fun tappingRowOpensItsConfiguration() {
        val activity = start()
        // Row 1 is alpha. Its package travels as the configuring_game_package_id extra.
        rows(activity)[1].performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName(activity, GameConfigurationActivity::class.java), started.component)
        assertEquals(alpha, started.getStringExtra("configuring_game_package_id"))
    }

    @Test
    fun removeAsksAndDeletesOnlyOnYes() {
        val activity = start()
        // The first row is zeta, the only row whose remove button shows.
        val dialog = removeDialog(activity)
        assertEquals(activity.getString(R.string.are_you_sure), shadowOf(dialog).message.toString())
        // No leaves both the stored row and the list unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestApp.waitFor { !dialog.isShowing }
        assertEquals(listOf(zeta), stored())
        assertEquals(listOf(zeta, alpha), rows(activity).map { pkg(it) })
        assertEquals(View.VISIBLE, rows(activity)[0].findViewById<View>(R.id.button_remove).visibility)

        // Yes deletes zeta's row. Zeta then drops among the unconfigured rows, by label after
        // Alpha, and loses its remove button.
        removeDialog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitFor { rows(activity).map { pkg(it) } == listOf(alpha, zeta) }
        assertEquals("Zeta|$zeta|${activity.getString(R.string.config_not_found)}|false", describe(rows(activity)[1]))
    }

    @Test
    fun optionsStartGameAndPinShortcutThatStartsIt() {
        val activity = start()
        val startItem = activity.getString(R.string.start)
        // The options dialog for zeta lists start and create shortcut, in that order.
        assertEquals(listOf(startItem, activity.getString(R.string.create_shortcut)), options(activity).map { it.toString() })
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(0) }
        // Start launches the game's launcher component; the test expects zeta's .Main activity.
        assertEquals(ComponentName(zeta, "$zeta.Main"), shadowOf(activity).nextStartedActivity.component)

        options(activity)
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(1) }
        // The pinned shortcut's intent opens MainActivity, which then starts the game itself.
        val shortcut = activity.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        val fromShortcut = Robolectric.buildActivity(MainActivity::class.java, shortcut.intent).setup().get()
        assertEquals(ComponentName(zeta, "$zeta.Main"), shadowOf(fromShortcut).nextStartedActivity.component)

        // When pinning is unsupported, the shortcut entry is left out of the options.
        shadowOf(activity.getSystemService(ShortcutManager::class.java)).setIsRequestPinShortcutSupported(false)
        assertEquals(listOf(startItem), options(activity).map { it.toString() })
    }

    // Four apps besides the companion (two launchable games, a launchable non-game, a game with
    // no launch intent) and a stored configuration for zeta; then the configure-games screen.
    private fun start(extra: () -> Unit = {}): MainActivity {
        TestApp.prepare()
        game(alpha, "Alpha", category = true)
        game(zeta, "Zeta")
        TestApp.install("com.tool.notes")
        game("com.game.hidden", "Hidden", launchable = false)
        // Zeta's update time is two hours after the epoch, and it is enabled.
        store(zeta, 2, true)
        // Runs after the base packages and before the activity, so extra games and rows are
        // present at first load.
        extra()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.configureGamesFragment
        // Waits for at least two rows and a finished layout, so the child views reflect the sorted
        // list rather than a partial one.
        TestApp.waitFor { rows(activity).size >= 2 && !activity.findViewById<View>(R.id.recycler_view).isLayoutRequested }
        return activity
    }

    private fun game(pkg: String, label: String, category: Boolean = false, launchable: Boolean = true) {
        @Suppress("DEPRECATION")
        val info = TestApp.install(pkg, if (category) 0 else ApplicationInfo.FLAG_IS_GAME, launchable)
        info.applicationInfo!!.nonLocalizedLabel = label
        if (category) info.applicationInfo!!.category = ApplicationInfo.CATEGORY_GAME
        // Registers the edited info with the shadow package manager, so the label and category set
        // above are what the app reads.
        shadowOf(TestApp.context.packageManager).installPackage(info)
    }

    // Dates are stored to the minute, so updates are given in hours.
    private fun store(pkg: String, updated: Long, enabled: Boolean) {
        // For example, updated 2 gives 7_200_000 ms after the epoch. The creation date is the
        // current time.
        val config = RoomGameConfiguration(pkg, Date(), null, Date(updated * 3_600_000), JSONObject().put("custom_enable", enabled))
        TestApp.db { insert(config) }
    }

    private fun stored(): List<String> {
        // Package names of every stored row, in the order getAll returns them.
        return TestApp.db { getAll().blockingGet() }.map { it.packageName }
    }

    private fun rows(activity: MainActivity): List<View> {
        // Returns an empty list while the recycler is not yet in the view tree, so start can poll
        // before the tab is shown. Only attached children are counted.
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_view) ?: return emptyList()
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun pkg(row: View) = row.findViewById<TextView>(R.id.text_view_pkg).text.toString()
    private fun status(row: View) = row.findViewById<TextView>(R.id.text_view_config_exists)
    /**
     * Joins into label|package|status|remove-visible.
     */
    private fun describe(row: View) = listOf(row.findViewById<TextView>(R.id.text_view_label).text, pkg(row), status(row).text,
            row.findViewById<View>(R.id.button_remove).visibility == View.VISIBLE).joinToString("|")

    /**
     * Always targets row 0, which in these tests is zeta.
     */
    private fun removeDialog(activity: MainActivity): AlertDialog {
        rows(activity)[0].findViewById<View>(R.id.button_remove).performClick()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Returns the items of the options dialog and leaves it as the latest alert, so callers can
     * click an item next.
     */
    private fun options(activity: MainActivity): Array<CharSequence> {
        rows(activity)[0].findViewById<View>(R.id.button_options).performClick()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items
    }
}
