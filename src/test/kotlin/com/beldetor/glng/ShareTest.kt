/*
 * Tests the share menu of the configuration activity. open installs the package, builds the screen
 * and waits until its config is readable. share picks entry 0 (export), 1 (load another game's
 * config) or 2 (import) from the share list, and import pastes text into the url field and
 * confirms. A successful load or import stores the JSON for the current package, finishes the
 * activity and starts it again for the same package, as assertReopened checks. deflate builds link
 * payloads the way the tests expect the app to read them.
 */
package com.beldetor.glng

import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.config.GameConfigDao
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.DeflaterOutputStream

/**
 * The share menu of the configuration screen: export and copy a link, load another game's
 * configuration, import a link.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    /**
     * Exported links must start with this prefix. Import also accepts the encoded part alone.
     */
    private val prefix = "https://www.config-share.example/c?d="

    private fun stored(pkg: String): JSONObject? =
        TestApp.db { getByPackageIdImpl(pkg).blockingGet() }.firstOrNull()?.config

    private fun store(pkg: String, json: String) = TestApp.db {
        // A default row for pkg, with its JSON replaced by the given text.
        insert(GameConfigDao.createDefaultConfig(pkg).copy(config = JSONObject(json)))
    }

    private fun open(pkg: String): GameConfigurationActivity {
        TestApp.install(pkg)
        val activity = Robolectric.buildActivity(GameConfigurationActivity::class.java,
                GameConfigurationActivity.createIntent(TestApp.context, pkg)).setup().get()
        // Reading activity.config fails until loading ends, and runCatching turns that into a
        // condition to poll.
        TestApp.waitFor { runCatching { activity.config }.isSuccess }
        return activity
    }

    // Opens the share item and picks the given entry of its list.
    private fun share(activity: GameConfigurationActivity, which: Int) {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.share))
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
        TestApp.waitFor { true }
    }

    private fun import(activity: GameConfigurationActivity, text: String) {
        share(activity, 2)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.url)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.waitFor { true }
    }

    private fun assertReopened(activity: GameConfigurationActivity, pkg: String) {
        TestApp.waitFor { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(GameConfigurationActivity::class.java.name, next.component!!.className)
        assertEquals(pkg, next.getStringExtra("configuring_game_package_id"))
    }

    /**
     * Compresses the text with a DeflaterOutputStream, then encodes it as URL-safe Base64 without
     * padding. The output therefore has - and _ in place of + and /, and no trailing =.
     */
    private fun deflate(text: String): String = ByteArrayOutputStream().also { bytes ->
        DeflaterOutputStream(bytes).use { it.write(text.toByteArray()) }
    }.let { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }

    @Test
    fun exportCopiesLinkThatImportsToSameJson() {
        TestApp.prepare()
        val source = open("com.game.a")
        // The marker holds a non-ASCII character and URL-special characters, so the round trip
        // exercises encoding.
        source.config.config.put("marker", "é/+=?&")
        share(source, 0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val url = dialog.findViewById<TextView>(R.id.url)!!.text.toString()
        assertTrue(url, url.startsWith(prefix))
        // The encoded part must carry no +, /, = or whitespace, so it survives inside a URL
        // unescaped.
        assertFalse(url, url.substringAfter(prefix).contains(Regex("[+/=\\s]")))
        // The negative button of the export dialog copies the link; the clipboard check below
        // expects exactly the shown url.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestApp.waitFor { true }
        val clipboard = TestApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())

        val target = open("com.game.b")
        import(target, url)
        assertReopened(target, "com.game.b")
        // The imported row must equal the source's in-memory JSON, marker included.
        assertEquals(source.config.config.toString(), stored("com.game.b").toString())
    }

    @Test
    fun loadConfigSavesChosenGamesJsonAndReopens() {
        TestApp.prepare()
        store("com.game.one", """{"which":"one"}""")
        store("com.game.two", """{"which":"two","n":2}""")
        val activity = open("com.game.dst")
        share(activity, 1)
        // The chooser is a framework AlertDialog, unlike the appcompat share list.
        TestApp.waitFor { ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        // A manual measure and layout create view holders in the dialog's RecyclerView, which the
        // test reads next.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000)
        assertEquals(2, rv.adapter!!.itemCount)
        val rows = (0 until 2).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
        // The row is found by its text, since the test does not rely on the order of the two rows.
        val two = rows.first { TestApp.texts(it).contains("com.game.two") }
        two.performClick()
        assertReopened(activity, "com.game.dst")
        // The destination row now holds the chosen game's JSON exactly.
        assertEquals("""{"which":"two","n":2}""", stored("com.game.dst").toString())
    }

    @Test
    fun loadConfigWithNoneStoredShowsNoConfigs() {
        TestApp.prepare()
        val activity = open("com.game.dst")
        share(activity, 1)
        TestApp.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.no_configs), ShadowToast.getTextOfLatestToast())
        // With no stored configs there is only the toast; no chooser dialog appears.
        assertFalse(ShadowDialog.getLatestDialog() is android.app.AlertDialog)
    }

    @Test
    fun importLinkWithoutPrefixSavesAndReopens() {
        TestApp.prepare()
        val activity = open("com.game.c")
        import(activity, deflate("""{"k":"v","n":[1,2]}"""))
        assertReopened(activity, "com.game.c")
        assertEquals("""{"k":"v","n":[1,2]}""", stored("com.game.c").toString())
    }

    @Test
    fun invalidLinksShowErrorAndSaveNothing() {
        TestApp.prepare()
        val activity = open("com.game.d")
        // Empty, not Base64, deflated but not a JSON object, cut off (not inflatable).
        val cut = prefix + deflate("""{"k":"v"}""").dropLast(4)
        for (text in listOf("", "not a link!", prefix + deflate("[1]"), cut)) {
            // Cleared for each case, so the check sees only that case's toast.
            ShadowToast.reset()
            import(activity, text)
            assertEquals(text, activity.getString(R.string.err_invalid_export), ShadowToast.getTextOfLatestToast())
        }
        // No case reopens the screen or stores anything.
        assertFalse(activity.isFinishing)
        assertNull(stored("com.game.d"))
    }
}
