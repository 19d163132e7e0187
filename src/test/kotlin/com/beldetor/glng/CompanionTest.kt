package com.beldetor.glng

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.config.GameConfigDao
import app.dialog.ActionClickListener
import app.dialog.KeyEntryAction
import com.beldetor.glng.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** Stored-config launcher, key check, companion, update check, FakeAd. */
@RunWith(RobolectricTestRunner::class)
class CompanionTest {

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun str(id: Int) = TestApp.context.getString(id)

    private fun rowWith(parent: View, text: String): View? = (parent as ViewGroup).let { g ->
        (0 until g.childCount).map { g.getChildAt(it) }.firstOrNull { text in TestApp.texts(it) }
    }

    private fun clickRow(parent: View, text: String) {
        TestApp.waitFor { rowWith(parent, text) != null }
        rowWith(parent, text)!!.performClick()
    }

    // The enter-key dialog as showPaywallDialog's neutral button builds it.
    private fun keyDialog(activity: MainActivity): AlertDialog {
        val dlg = AlertDialog.Builder(activity).apply {
            setTitle(R.string.enter_key_title)
            setView(R.layout.dialog_enter_key)
            setPositiveButton(R.string.enter_key_check, null)
        }.show()
        val button = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener(ActionClickListener(KeyEntryAction(activity.coinsManager, dlg, button)))
        return dlg
    }

    private fun checkKey(dlg: AlertDialog, key: String): TextView {
        dlg.findViewById<EditText>(R.id.dialogEntryKeyInput)!!.setText(key)
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return dlg.findViewById(R.id.dialogEntryStatus)!!
    }

    @Test
    fun loadConfigListsStoredConfigsAndStartsChosenGame() {
        TestApp.prepare()
        TestApp.install("com.example.game")
        val activity = start()
        val feed = activity.findViewById<RecyclerView>(R.id.game_recycler_view)!!
        clickRow(feed, str(R.string.feed_load_config))
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() == str(R.string.no_configs) }
        assertNull(ShadowDialog.getLatestDialog())

        TestApp.db { insert(GameConfigDao.createDefaultConfig("com.example.game")) }
        TestApp.waitFor { rowWith(feed, "Label com.example.game") != null }
        clickRow(feed, str(R.string.feed_load_config))
        TestApp.waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        clickRow(dialog.findViewById(R.id.rv)!!, "com.example.game")
        assertEquals("com.example.game", shadowOf(activity).nextStartedActivity.component!!.packageName)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun refusedKeyShowsInvalidAndEmptyKeySendsNothing() {
        TestApp.prepare()
        val dlg = keyDialog(start())
        val input = dlg.findViewById<EditText>(R.id.dialogEntryKeyInput)!!
        val progress = dlg.findViewById<View>(R.id.dialogEntryProgressLayout)!!

        checkKey(dlg, "")
        assertEquals(View.GONE, progress.visibility)
        assertTrue(input.isEnabled)

        val status = checkKey(dlg, "ABCD-1234")
        assertFalse(input.isEnabled)
        TestApp.waitFor { status.isShown }
        assertEquals(str(R.string.result_failed) + " (" + str(R.string.check_key_invalid) + ")", status.text.toString())
        assertEquals(View.GONE, progress.visibility)
        assertTrue(input.isEnabled && dlg.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
    }

    // BackendApi reads backend.url once per class loader. A package list of its own gives this test
    // its own Robolectric sandbox (class loader), so BackendApi is created here against a closed port.
    @Test
    @Config(instrumentedPackages = ["app.network"])
    fun unreachableServerShowsNetworkError() {
        TestApp.prepare()
        val saved = System.getProperty("backend.url")
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("backend.url", "http://localhost:$port/")
        try {
            val dlg = keyDialog(start())
            val status = checkKey(dlg, "ABCD-1234")
            TestApp.waitFor { status.isShown }
            assertEquals(str(R.string.result_failed) + " (" + str(R.string.check_key_net) + ")", status.text.toString())
            assertTrue(dlg.findViewById<EditText>(R.id.dialogEntryKeyInput)!!.isEnabled)
        } finally {
            System.setProperty("backend.url", saved)
        }
    }

    @Test
    fun inactiveCompanionLaunchedOnceAndResultsRefreshMenu() {
        MainActivity.keyNotified = false
        TestApp.prepare(companion = false)
        TestApp.install(TestApp.COMPANION, ApplicationInfo.FLAG_STOPPED, launchable = false)
        assertNull(shadowOf(start()).nextStartedActivityForResult) // no launcher: nothing to start
        MainActivity.keyNotified = false
        TestApp.install(TestApp.COMPANION)
        assertNull(shadowOf(start()).nextStartedActivityForResult)

        TestApp.install(TestApp.COMPANION, ApplicationInfo.FLAG_STOPPED)
        val activity = start()
        val launch = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, launch.requestCode)
        assertEquals(TestApp.COMPANION, launch.intent.component!!.packageName)
        assertTrue(launch.intent.getBooleanExtra("internal_geturl", false))
        assertTrue(MainActivity.keyNotified)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val refreshed = { toolbar.menu.findItem(R.id.action_add_coins)?.title == "" }
        val two = Intent("request.two").also { activity.startActivityForResult(it, 2) }
        assertEquals(2, shadowOf(activity).nextStartedActivityForResult.requestCode)
        for (request in listOf(launch.intent, two)) {
            TestApp.waitFor(refreshed)
            toolbar.menu.findItem(R.id.action_add_coins).title = "stale"
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
            TestApp.waitFor(refreshed)
        }

        assertNull(shadowOf(start()).nextStartedActivityForResult)
    }

    @Test
    fun companionLinkDialogCopiesLink() {
        TestApp.prepare()
        val activity = start()
        activity.coinsManager.promptCompanionInstall()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(str(R.string.download_companion_content_link), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.waitFor { !dialog.isShowing }
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("https://companion.example/links/companion", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun newerVersionShowsChangelogAndSameVersionNothing() {
        TestApp.prepare(currentVersion = 101)
        start()
        TestApp.waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("101.0", "Changes of 101"), TestApp.texts(dialog.window!!.decorView).take(2))
        dialog.dismiss()

        TestApp.prepare(currentVersion = 100)
        start()
        repeat(100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } // "nothing" leaves no trace: give the answer a second
        assertEquals(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun failedAdShowOpensFakeAdThatReturnsOk() {
        TestApp.prepare()
        val activity = start()
        activity.coinsManager.onRewardedVideoShowFailed()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(3, started.requestCode)
        assertEquals(FakeAd::class.java.name, started.intent.component!!.className)
        val ad = Robolectric.buildActivity(FakeAd::class.java, started.intent).setup().get()
        ad.findViewById<Button>(R.id.fake_ad_close).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(ad).resultCode)
        assertTrue(ad.isFinishing)
    }
}
