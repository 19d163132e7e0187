/*
 * Checks MainActivity's feed under Robolectric. It covers the status card, which reflects what
 * access the app has, the list of installed configured games ending in a load-config entry, and
 * the coins toolbar item. Each test prepares TestApp, sets permissions, packages or stored rows,
 * launches the activity, then waits on visible text, since status and list fill in after launch.
 * assertCard holds the expected look for a good and a bad status, and awaitLabels the expected
 * list contents.
 */
package com.beldetor.glng

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.config.RoomGameConfiguration
import com.beldetor.glng.ui.MainActivity
import com.google.android.material.card.MaterialCardView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The feed's status card, configured games and coins menu, run from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {

    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Inserts one row with an empty JSON config and current dates per package.
     */
    private fun store(vararg pkgs: String) = TestApp.db { pkgs.forEach { insert(RoomGameConfiguration(it, Date(), null, Date(), JSONObject())) } }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Null when no dialog exists or the latest one is no longer showing.
     */
    private fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun dialogMessage() = shownDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * A good status shows the good color and the security icon, hides the fix button and shows the
     * padding. A bad status is the reverse.
     */
    private fun assertCard(a: Activity, good: Boolean) {
        val color = a.getColor(if (good) R.color.status_good else R.color.status_bad)
        assertEquals(color, (a.findViewById<MaterialCardView>(R.id.status_bg).background as ColorDrawable).color)
        val icon = if (good) R.drawable.ic_outline_security_24 else R.drawable.ic_baseline_error_outline_24
        assertEquals(icon, shadowOf(a.findViewById<ImageView>(R.id.status_icon).drawable).createdFromResId)
        assertEquals(if (good) View.GONE else View.VISIBLE, a.findViewById<View>(R.id.status_fix).visibility)
        assertEquals(if (good) View.VISIBLE else View.GONE, a.findViewById<View>(R.id.status_padding).visibility)
    }

    // Waits for the list to hold the expected labels, letting the RecyclerView lay out between checks.
    private fun awaitLabels(a: Activity, vararg expected: String): RecyclerView {
        val rv = a.findViewById<RecyclerView>(R.id.game_recycler_view)
        // The load-config entry is always last. With no expected labels, the list must hold only
        // that entry.
        val want = expected.toList() + a.getString(R.string.feed_load_config)
        TestApp.waitFor {
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() } == want
        }
        return rv
    }

    @Test
    fun statusCardShowsNoAccessAndCardClickOpensFixDialog() {
        TestApp.prepare()
        val a = launch().get()
        // The status text is empty until the access check completes.
        TestApp.waitFor { a.text(R.id.status).isNotEmpty() }
        assertEquals(a.getString(R.string.status_none), a.text(R.id.status))
        assertCard(a, good = false)
        // Without any access, a click on the whole card opens the fix dialog with the
        // nothing-to-fix message.
        a.findViewById<View>(R.id.status_bg).performClick()
        assertEquals(a.getString(R.string.fix_nothing), dialogMessage())
    }

    @Test
    fun statusCardTurnsGoodWithAdbGrantAndDropsTheFixForwarding() {
        TestApp.prepare()
        val c = launch()
        val a = c.get()
        TestApp.waitFor { a.text(R.id.status).isNotEmpty() }
        // The permission is granted after launch. The pause and resume make the activity check
        // again and show the adb status.
        shadowOf(a.application).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS)
        c.pause().resume()
        TestApp.waitFor { a.text(R.id.status) == a.getString(R.string.status_adb) }
        assertCard(a, good = true)
        a.findViewById<View>(R.id.status_bg).performClick()
        // With a good status, clicking the card opens no fix dialog.
        assertNull(shownDialog())
    }

    @Test
    fun failedVirtualSpaceFixButtonExplainsDebugging() {
        TestApp.prepare()
        // A virtual space owns the data folder; this app is not debuggable there.
        TestApp.install("com.vspace.host")
        // The app's data dir is moved under the host's folder, and the debuggable flag is cleared.
        TestApp.context.applicationInfo.apply {
            dataDir = "/data/data/com.vspace.host/virtual"
            flags = flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        }
        val a = launch().get()
        TestApp.waitFor { a.text(R.id.status) == a.getString(R.string.status_finder_issue) }
        assertCard(a, good = false)
        // Only the fix button is clicked here. It explains that the app is not debuggable.
        a.findViewById<View>(R.id.status_fix).performClick()
        assertEquals(a.getString(R.string.fix_nodebug), dialogMessage())
    }

    @Test
    fun feedListsInstalledConfiguredGamesThenPlaceholderAndTapsWork() {
        TestApp.prepare()
        TestApp.install("com.game.one")
        // com.missing.game is stored but not installed, so the list shows only com.game.one.
        store("com.game.one", "com.missing.game")
        val a = launch().get()
        val rv = awaitLabels(a, "Label com.game.one")

        rv.getChildAt(0).performClick()
        // Tapping a game row launches that game's package.
        assertEquals("com.game.one", shadowOf(a).nextStartedActivity?.component?.packageName)

        rv.getChildAt(1).performClick()
        TestApp.waitFor { shownDialog() != null }
        // The placeholder opens a dialog listing both stored configs, including the uninstalled
        // one.
        assertEquals(2, shownDialog()!!.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount)
    }

    @Test
    fun emptyFeedPlaceholderSaysNoConfigsAndListFollowsInsertAndRemove() {
        TestApp.prepare()
        TestApp.install("com.game.one")
        TestApp.install("com.game.two")
        val a = launch().get()
        val rv = awaitLabels(a)
        rv.getChildAt(0).performClick()
        // With nothing stored, the placeholder shows a no-configs toast instead of a dialog.
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.no_configs) }
        assertNull(shownDialog())

        // The list follows database inserts and deletes without relaunching the activity.
        store("com.game.one", "com.game.two")
        awaitLabels(a, "Label com.game.one", "Label com.game.two")
        TestApp.db { deleteByPackageId("com.game.one") }
        awaitLabels(a, "Label com.game.two")
    }

    @Test
    fun coinsMenuWithCompanionShowsPlainAddIconAndOpensNoPaywall() {
        TestApp.prepare()
        val a = launch().get()
        TestApp.waitFor { a.text(R.id.status).isNotEmpty() }
        val menu = a.findViewById<Toolbar>(R.id.toolbar).menu
        val item = menu.findItem(R.id.action_add_coins)
        // The item has an empty title and only the add-coins icon.
        assertEquals("", item.title.toString())
        assertEquals(R.drawable.ic_add_coins, shadowOf(item.icon).createdFromResId)
        // True only if the item's own click listener (showPaywallDialog(true)) handled it.
        assertTrue(menu.performIdentifierAction(R.id.action_add_coins, 0))
        TestApp.waitFor { true }
        assertNull(shownDialog())
    }
}
