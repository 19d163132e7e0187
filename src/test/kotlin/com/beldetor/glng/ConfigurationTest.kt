/*
 * Exercises the game configuration activity under Robolectric against the TestApp database. Each
 * test installs a package under the fixed id in pkg, may store a configuration row for it, builds
 * the activity from the intent that createIntent returns, then drives preferences and dialogs.
 * Engine detection and saves finish on other threads, so checks on the database go through
 * awaitStored and TestApp.waitFor rather than reading right after a click. The helpers share pkg,
 * so the stored row and the opened screen always refer to the same game. The last test checks the
 * Room date converters on their own.
 */
package com.beldetor.glng

import android.app.Dialog
import android.text.method.DigitsKeyListener
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.config.RoomConverters
import app.config.RoomGameConfiguration
import app.zalnolix.ZalnolixConfig
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import com.beldetor.glng.ui.configuration.preferences.MyIntEditTextPreference
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The game configuration screen, opened the way the configure-games row opens it.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurationTest {

    private val pkg = "com.example.game"

    /**
     * Builds a temporary zip that holds one empty entry at lib/arm64-v8a/libil2cpp.so. The first
     * test installs it as the APK and then expects the IL2CPP screen title; tests that pass no APK
     * get the other title. deleteOnExit removes the file when the JVM exits.
     */
    private fun il2cppApk(): File = File.createTempFile("game", ".apk").apply {
        deleteOnExit()
        ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("lib/arm64-v8a/libil2cpp.so")) }
    }

    /**
     * Creation and update dates are both the epoch, so a later lastUpdateDate shows that a save
     * touched the row.
     */
    private fun store(json: String) = TestApp.db { insert(RoomGameConfiguration(pkg, Date(0), null, Date(0), JSONObject(json))) }

    /**
     * Blocks on the query and takes the first row for pkg. It returns null when nothing is stored.
     */
    private fun stored(): RoomGameConfiguration? =
        TestApp.db { getByPackageIdImpl(pkg).blockingGet() }.firstOrNull()

    /**
     * The order matters: the package and the optional row must exist before the activity is built,
     * because setup loads the configuration at once. With json null no row is stored and the
     * screen starts from defaults.
     */
    private fun open(json: String? = null, apk: File? = null): GameConfigurationActivity {
        TestApp.prepare()
        TestApp.install(pkg, apk = apk)
        json?.let { store(it) }
        return Robolectric.buildActivity(GameConfigurationActivity::class.java,
                GameConfigurationActivity.createIntent(TestApp.context, pkg)).setup().get()
    }

    /**
     * single() fails the test if the activity holds no SettingsFragment, or more than one.
     */
    private fun GameConfigurationActivity.settings() =
            supportFragmentManager.fragments.filterIsInstance<GameConfigurationActivity.SettingsFragment>().single()

    /**
     * The !! turns a missing key into an immediate failure at the lookup rather than later.
     */
    private fun <T : Preference> GameConfigurationActivity.pref(key: String): T = settings().findPreference<T>(key)!!

    /**
     * The lowres preference is absent while the detecting placeholder shows and present once the
     * engine screen is built, so its presence marks the end of detection.
     */
    private fun GameConfigurationActivity.awaitEngineScreen() = TestApp.waitFor { settings().findPreference<Preference>("lowres") != null }

    // Waits until the stored row holds the value.
    private fun awaitStored(key: String, value: Any) = TestApp.waitFor { stored()?.config?.opt(key) == value }

    /**
     * This is the most recent dialog created, which may already be dismissed.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun loadsDefaultConfigAndShowsTheDetectedEngineScreen() {
        // Background work waits behind the latch, so the placeholder is seen before detection ends.
        val latch = CountDownLatch(1)
        // The executor has one thread, and its first task blocks on the latch. Every job later
        // sent to the IO scheduler queues behind it, so detection cannot finish until countDown.
        val io = Executors.newSingleThreadExecutor().apply { execute { latch.await() } }
        // Routes Schedulers.io() to that blocked executor for the checks below.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.from(io) }
        val activity = try {
            open(apk = il2cppApk()).also {
                assertNotNull(it.settings().findPreference<Preference>("detecting_engine_key"))
                assertNull(it.settings().findPreference<Preference>("lowres"))
            }
        } finally {
            // Inside finally, so even a failed assertion releases the queued work and restores the
            // default schedulers. Otherwise later tests would run with the IO thread stuck.
            latch.countDown()
            RxJavaPlugins.reset()
        }
        activity.awaitEngineScreen()

        assertNull(activity.settings().findPreference<Preference>("detecting_engine_key"))
        // The default config loaded for a package with no stored row has custom_enable set to
        // true.
        assertTrue(activity.config.config.getBoolean("custom_enable"))
        assertEquals(activity.getString(R.string.pref_title_il2cpp), activity.settings().preferenceScreen.getPreference(0).title)
        // An IL2CPP game with no stored mode gets "1", the minimal preset, saved.
        awaitStored("fake_zalnolix", "1")
        val flags = stored()!!.config
        // Every option's flag must be true exactly when the option is in minimalSet. The pref_name
        // is passed as the assertion message.
        ZalnolixConfig.CONFIGS.forEach { assertEquals(it.pref_name, it in ZalnolixConfig.minimalSet, flags.getBoolean(it.pref_name)) }
    }

    @Test
    fun eachPreferenceKindShowsItsValueAndSavesChanges() {
        // No APK is given, so the screen is the other-engine one. Here fps 0 is shown as the
        // default text, an empty shader as the none text, and lowres 50 as Half.
        val activity = open("""{"custom_enable":true,"lowres":50,"fps":0,"shader":"","device_model":"M1"}""")
        activity.awaitEngineScreen()
        assertEquals(activity.getString(R.string.pref_title_other), activity.settings().preferenceScreen.getPreference(0).title)
        assertTrue(activity.pref<CheckBoxPreference>("custom_enable").isChecked)
        assertFalse(activity.pref<CheckBoxPreference>("nopreshaders").isChecked)
        assertEquals("Half", activity.pref<ListPreference>("lowres").summary)
        assertEquals(activity.getString(R.string.option_default_txt), activity.pref<Preference>("fps").summary)
        assertEquals(activity.getString(R.string.option_shader_none), activity.pref<Preference>("shader").summary)
        assertEquals("M1", activity.pref<EditTextPreference>("device_model").text)

        val fps = activity.pref<MyIntEditTextPreference>("fps")
        fps.performClick()
        TestApp.waitFor { ShadowDialog.getLatestDialog()?.findViewById<EditText>(android.R.id.edit) != null }
        // The fps editor accepts digits only.
        assertTrue(latestDialog().findViewById<EditText>(android.R.id.edit).keyListener is DigitsKeyListener)
        // The change listener rejects a non-integer such as 1.5 and accepts 30.
        assertFalse(fps.callChangeListener("1.5"))
        assertTrue(fps.callChangeListener("30"))
        // Setting the text persists the value. The row then holds the number 30, not the string,
        // since awaitStored compares with ==.
        fps.text = "30"
        awaitStored("fps", 30)
        assertEquals("30", fps.summary)

        // Calling the change listener alone is enough to store the shader. The text is never set
        // here.
        activity.pref<EditTextPreference>("shader").callChangeListener("a.glsl")
        awaitStored("shader", "a.glsl")

        // The click flips the checkbox from its stored true to false. The save also moves
        // lastUpdateDate past the epoch.
        activity.pref<CheckBoxPreference>("custom_enable").performClick()
        awaitStored("custom_enable", false)
        assertTrue(stored()!!.lastUpdateDate.after(Date(0)))
    }

    @Test
    fun resolutionStoresPresetsAndTheCustomPercentage() {
        val activity = open("{}")
        activity.awaitEngineScreen()
        val lowres = activity.pref<ListPreference>("lowres")
        // A preset percentage arrives as the string 75 and is stored as the number 75.
        assertTrue(lowres.callChangeListener("75"))
        awaitStored("lowres", 75)

        // The value -1 opens the custom-percentage dialog. It starts at 100%, and even dismissing
        // it stores 100 as lowrescustom.
        lowres.callChangeListener("-1")
        var dialog = latestDialog()
        assertEquals("100%", dialog.findViewById<TextView>(R.id.text).text.toString())
        dialog.dismiss()
        awaitStored("lowrescustom", 100)

        lowres.callChangeListener("-1")
        dialog = latestDialog() as AlertDialog
        // Setting progress 49 shows 50%, so the label is progress plus one. Confirming stores that
        // 50.
        dialog.findViewById<SeekBar>(R.id.seekbar)!!.progress = 49
        assertEquals("50%", dialog.findViewById<TextView>(R.id.text)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitStored("lowrescustom", 50)
        // lowres itself holds -1, which marks that the custom percentage applies.
        assertEquals(-1, stored()!!.config.get("lowres"))
    }

    @Test
    fun presetsStoreTheirFlagsAndTheCustomDialogStoresEachBox() {
        // Starts from stored mode 0 with the IL2CPP APK, so the Zalnolix mode list is on the
        // screen.
        val activity = open("""{"fake_zalnolix":"0"}""", il2cppApk())
        activity.awaitEngineScreen()
        val mode = activity.pref<ListPreference>("fake_zalnolix")
        // The listener is attached some time after the preference appears. Calling
        // callChangeListener earlier would do nothing.
        TestApp.waitFor { mode.onPreferenceChangeListener != null }

        // Mode 3 first raises a framework AlertDialog warning. The mode is only stored after its
        // positive button is pressed.
        mode.callChangeListener("3")
        val warning = ShadowAlertDialog.getLatestAlertDialog()
        warning.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        awaitStored("fake_zalnolix", "3")
        // Preset 3 also sets nopreshaders to true. Each option's flag is true exactly when the
        // option is in extendedSet.
        assertEquals(true, stored()!!.config.get("nopreshaders"))
        ZalnolixConfig.CONFIGS.forEach { assertEquals(it.pref_name, it in ZalnolixConfig.extendedSet, stored()!!.config.getBoolean(it.pref_name)) }

        // Mode -1 opens a dialog with one checkbox per CONFIGS entry, each prefilled from the
        // stored flags. After preset 3 the tenth box starts checked.
        mode.callChangeListener("-1")
        val dialog = latestDialog() as AlertDialog
        val boxes = dialog.findViewById<LinearLayout>(R.id.cbs)!!
        assertEquals(ZalnolixConfig.CONFIGS.size, boxes.childCount)
        assertTrue((boxes.getChildAt(9) as CheckBox).isChecked)
        (boxes.getChildAt(9) as CheckBox).isChecked = false
        // Confirming stores mode -1 and each box's state. The test expects the unchecked tenth box
        // to become in_zalnolix_shader false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitStored("fake_zalnolix", "-1")
        assertEquals(false, stored()!!.config.get("in_zalnolix_shader"))
    }

    @Test
    fun deviceTemplatesApplyTheCheckedEntry() {
        val activity = open("{}")
        activity.awaitEngineScreen()
        val params = activity.pref<Preference>("params")
        // The click listener is set after the screen is built, as with the mode listener above.
        TestApp.waitFor { params.onPreferenceClickListener != null }

        params.performClick()
        var dialog = latestDialog() as AlertDialog
        // The device list is expected to hold three rows. The first is preselected, and the right
        // list shows its entry.
        TestApp.waitFor { dialog.findViewById<RecyclerView>(R.id.devices)!!.childCount == 3 }
        val devices = dialog.findViewById<RecyclerView>(R.id.devices)!!
        val right = dialog.findViewById<RecyclerView>(R.id.params)!!
        assertTrue(devices.getChildAt(0).findViewById<RadioButton>(R.id.radio).isChecked)
        assertEquals("Phone A", right.getChildAt(0).findViewById<TextView>(R.id.text).text.toString())
        // Picking the second device moves the single radio selection and refreshes the right list
        // to that device's values.
        devices.getChildAt(1).performClick()
        TestApp.waitFor { devices.getChildAt(1).findViewById<RadioButton>(R.id.radio).isChecked }
        assertFalse(devices.getChildAt(0).findViewById<RadioButton>(R.id.radio).isChecked)
        TestApp.waitFor { right.getChildAt(0).findViewById<TextView>(R.id.text).text.toString() == "Phone B" }
        // Confirming writes the chosen template's model both to the stored row and to the
        // device_model preference text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitStored("device_model", "Generic Phone B")
        assertEquals("Generic Phone B", activity.pref<EditTextPreference>("device_model").text)

        params.performClick()
        dialog = latestDialog() as AlertDialog
        // Cancel keeps the value already applied in the activity's in-memory config.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertEquals("Generic Phone B", activity.config.config.get("device_model"))
    }

    @Test
    fun upLeavesTheScreen() {
        val activity = open()
        // Up finishes the activity rather than navigating within it.
        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }

    // Room converts dates on its own query threads, several at once.
    @Test
    fun datesConvertExactlyOnConcurrentThreads() {
        // Four threads each round-trip 2000 dates through fromDate and toDate. all() stops a
        // thread at its first mismatch. Thread t uses indices t*2000 to t*2000+1999, so no two
        // threads convert the same date; for example t=1, i=0 gives 2000 * 86_460_000 ms.
        val converters = RoomConverters()
        val pool = Executors.newFixedThreadPool(4)
        val results = (0 until 4).map { t ->
            pool.submit<Boolean> {
                (0 until 2000).all { i -> Date((t * 2000L + i) * 86_460_000L).let { converters.toDate(converters.fromDate(it)) == it } }
            }
        }
        // get() waits for each thread and rethrows any exception it raised, so a crash fails the
        // test as well as a mismatch.
        assertTrue(results.all { it.get() })
        pool.shutdown()
    }
}
