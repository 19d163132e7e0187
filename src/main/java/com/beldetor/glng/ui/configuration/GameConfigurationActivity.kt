/*
 * Shows and edits the stored configuration of one game package, whose id comes from the
 * "configuring_game_package_id" intent extra. The activity hosts tabbed pages from
 * SettingsPagerAdapter and a share menu that exports the current config as a compressed link or
 * starts an import through loadGameConfiguration or showUrlDialog. SettingsFragment loads the
 * RoomGameConfiguration through the dao and keeps it in the activity's config field. Each bound
 * preference change is written into that config's JSONObject and saved through insertConfig. The
 * config must be set before getConfig or the share export runs, since it is lateinit.
 */
package com.beldetor.glng.ui.configuration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.viewpager.widget.ViewPager
import app.ext.common.util.extensions.getGameConfigurationDao
import app.ext.common.util.extensions.ioAndMain
import app.config.GameConfigDao
import app.config.InsertConfigCallable
import app.config.RoomGameConfiguration
import app.ui.common.BaseActivity
import app.config.listeners.BindErrorLogger
import app.config.listeners.CopyConfigClickListener
import app.config.listeners.EngineSettingMapper
import app.config.listeners.EngineSubscriber
import app.config.listeners.GameListConsumer
import app.config.listeners.ImportConfigListener
import app.configure.NoOpClickListener
import app.config.listeners.PackageInfoCallable
import app.config.listeners.PreferenceDismissListener
import app.config.listeners.PreferenceRefreshAction
import app.config.listeners.PreshaderDisableListener
import app.config.listeners.PreferenceLoadConsumer
import app.ui.common.StackTraceConsumer
import app.config.listeners.ResolutionPreferenceListener
import app.config.listeners.RestartConfigRunnable
import app.config.listeners.SaveParamsListener
import app.zalnolix.PreferenceJsonHandler
import app.zalnolix.ZalnolixConfig
import app.gl.tools.ui.settings.SettingsPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.beldetor.glng.R
import com.beldetor.glng.Utils
import com.beldetor.glng.ui.configuration.preferences.MyEditTextPreference
import com.beldetor.glng.ui.configuration.preferences.MyIntEditTextPreference
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.Date
import java.util.zip.DeflaterOutputStream
import org.json.JSONObject

/**
 * Holds the config shared by all SettingsFragment pages; fragments read and replace it through
 * their attached activity, so they only work while attached to this activity type.
 */
class GameConfigurationActivity : BaseActivity() {

  lateinit var config: RoomGameConfiguration

  /**
   * Up navigation first pops a fragment from the back stack, which keeps the activity open; only
   * when nothing can be popped does it finish.
   */
  override fun onSupportNavigateUp(): Boolean {
    if (supportFragmentManager.popBackStackImmediate()) {
      return true
    }

    finish()

    return super.onSupportNavigateUp()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_game_configuration)

    if (savedInstanceState != null) {
      // Restores the title saved in onSaveInstanceState under the same key.
      title = savedInstanceState.getCharSequence(EXTRA_ACTIVITY_TITLE)
    }

    setTitle(R.string.title_game_configuration)

    // Enable back button within the action bar.
    supportActionBar?.let {
      it.setDisplayHomeAsUpEnabled(true)
    }

    val pagerAdapter = SettingsPagerAdapter(this, supportFragmentManager)
    val viewPager: ViewPager = findViewById(R.id.view_pager)
    viewPager.adapter = pagerAdapter
    val tabs: TabLayout = findViewById(R.id.tabs)
    tabs.setupWithViewPager(viewPager)
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menuInflater.inflate(R.menu.configuration_action_bar_menu, menu)
    return super.onCreateOptionsMenu(menu)
  }

  /**
   * Only the share item is handled here; every item, handled or not, still returns the superclass
   * result.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.share -> {
        AlertDialog
            .Builder(this)
            .setTitle(R.string.config_share_dialog_title)
            .setItems(
                arrayOf(
                    getString(R.string.config_share_dialog_mesa) ,
                    getString(R.string.config_share_dialog_load_config),
                    getString(R.string.config_share_dialog_load_url),
                )
            ) { _, which ->
              when (which) {
                // The item indexes follow the order of the array above: 0 exports, 1 loads a
                // configuration, 2 asks for a URL.
                0 -> {
                  // config is lateinit, so this check avoids an exception when the menu is used
                  // before the stored config has loaded.
                  if (::config.isInitialized) {
                    val json = config.config.toString(0);
                    // Deflate the configuration and encode it as URL-safe Base64.
                    val encoded = ByteArrayOutputStream().use { bytes ->
                      DeflaterOutputStream(bytes).use { deflater ->
                        deflater.write(json.toByteArray(Charset.defaultCharset()))
                      }
                      // The inner use block closes the DeflaterOutputStream first, which finishes
                      // the compressed stream; reading bytes before that could miss the final
                      // data. The flags keep the text on one line and free of padding and
                      // URL-reserved characters.
                      Base64.encodeToString(
                          bytes.toByteArray(),
                          Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                      )
                    }
                    val url = "https://www.config-share.example/c?d=" + encoded
                    val view = layoutInflater.inflate(R.layout.dialog_url, null)
                    (view.findViewById<TextView>(R.id.url)).text = url;
                    val builder = AlertDialog.Builder(this)
                    builder.setView(view)
                    builder.setTitle(R.string.config_share_dialog_mesa)
                    // The copy button hands the same url string to CopyConfigClickListener.
                    builder.setNegativeButton(R.string.txt_copy, CopyConfigClickListener(this, url))
                    builder.setPositiveButton(R.string.close, NoOpClickListener)
                    builder.show()
                  } else {
                    // When config is not yet set, only a log line is written and no dialog
                    // appears.
                    Log.e("GameConfiguration", "config not initialized, call this later")
                  }
                }

                1 -> loadGameConfiguration(this)
                2 -> showUrlDialog(this)
              }
            }
            .show()
      }
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Saved so onCreate can read it back from the restored bundle.
    outState.putCharSequence(EXTRA_ACTIVITY_TITLE, title)
  }

  /**
   * This fragment shows setting preferences.
   */
  class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Collects every subscription this fragment starts so that onDestroy can cancel any still
     * pending.
     */
    private val disposables = CompositeDisposable()

    override fun onDestroy() {
      super.onDestroy()
      disposables.clear()
    }

    /**
     * Fallback error handler for the fragment's Rx chains; it only prints the stack trace, so a
     * failed load or save leaves the UI unchanged.
     */
    private object ErrorConsumer : Consumer<Throwable> {
      override fun accept(t: Throwable) {
        t.printStackTrace()
      }
    }

    companion object {
      /**
       * These companion values wrap fragment and activity operations, including private ones, so
       * they can be invoked with the fragment passed explicitly.
       */
      val configOf = { fragment: SettingsFragment ->
        fragment.getConfig()
      }

      val updateSummary = { fragment: SettingsFragment, preference: Preference ->
        fragment.bindPreferenceSummary(preference)
      }

      val bindPreferences = { fragment: SettingsFragment, group: PreferenceGroup, dao: GameConfigDao ->
        fragment.bindPreferences(group, dao)
      }

      /**
       * The cast fails if the fragment is detached or hosted by another activity type.
       */
      val setConfig = { fragment: SettingsFragment, config: RoomGameConfiguration ->
        (fragment.activity as GameConfigurationActivity).config = config
      }

      // Loads the preference screen that matches the given status.
      val addPreferencesForStatus = { fragment: SettingsFragment, status: Utils.RootDetector.EngineType ->
        when (status.ordinal) {
          // The choice goes by enum ordinal, so reordering EngineType constants changes which
          // screen loads; any ordinal above 2 adds nothing.
          0 -> {
            fragment.addPreferencesFromResource(R.xml.pref_engine_il2cpp)
          }
          1 -> {
            fragment.addPreferencesFromResource(R.xml.pref_engine_mono)
          }
          2 -> {
            fragment.addPreferencesFromResource(R.xml.pref_engine_other)
          }
        }
      }

      /**
       * Updates the in-memory JSON and, for an EditTextPreference, its shown text and summary;
       * nothing here writes to the dao, and other preference types only get the JSON change.
       */
      val putPreferenceValue = { fragment: SettingsFragment, key: String, value: String ->
        fragment.getConfig().config.put(key, value)
        (fragment.findPreference(key) as? EditTextPreference)?.apply {
          text = value
          summary = text
        }
      }

      /**
       * A value of "-1" opens a checkbox dialog for a custom selection; any other value is read as
       * an index into ZalnolixConfig.presets.
       */
      val handlePreferenceChange = { fragment: SettingsFragment, dao: GameConfigDao, preference: Preference, newValue: Any? ->
        if (newValue == "-1") {
          // custom preset.
          val view = fragment.layoutInflater.inflate(R.layout.layout_zalnolix_custom_dialog, null)
          val cbs = view.findViewById<LinearLayout>(R.id.cbs)
          // Checkboxes are keyed by pref_name; if two entries shared a name, the map would keep
          // only the later box.
          val checkboxes = HashMap<String, CheckBox>()
          ZalnolixConfig.CONFIGS.forEach {
            val cb = CheckBox(fragment.requireContext())
            cb.setText(it.title_id)
            checkboxes[it.pref_name] = cb
            cbs.addView(cb)
          }
          // The second pass pre-checks each box from the stored flag, treating a missing key as
          // false.
          ZalnolixConfig.CONFIGS.forEach {
            val cb = checkboxes[it.pref_name]!!
            cb.isChecked = fragment.getConfig().config.optBoolean(it.pref_name, false)
          }

          AlertDialog.Builder(preference.context)
              .setTitle(R.string.pref_zalnolix_dialog_title)
              .setView(view)
              .setPositiveButton(
                  R.string.ok,
                  SaveParamsListener(fragment, checkboxes)
              )
              .setOnDismissListener(PreferenceDismissListener(fragment, dao, preference))
              .show()

        } else {
          // Captured before the preset is applied, so the shader flag's change can be detected
          // below.
          val shaderBefore = fragment.getConfig().config.optBoolean("in_zalnolix_shader", false)

          // A non-numeric value throws NumberFormatException, and an index outside presets throws
          // as well.
          val preset = ZalnolixConfig.presets[(newValue as String).toInt()]
          // Every known flag is cleared before the preset's flags are set true, so flags left over
          // from an earlier preset are dropped.
          ZalnolixConfig.CONFIGS.forEach {
            fragment.getConfig().config.put(it.pref_name, false)
          }
          preset.forEach {
            fragment.getConfig().config.put(it.pref_name, true)
          }

          // warn user to disable shaders when the shader option was just turned on.
          val shaders = fragment.getConfig().config.optBoolean("in_zalnolix_shader", false)
          // The warning appears only on a false-to-true change, for example shaderBefore false and
          // the new preset containing in_zalnolix_shader, and only when "nopreshaders" is not
          // already true.
          if (shaders && shaderBefore != shaders && !fragment.getConfig().config.optBoolean("nopreshaders", false)) {
            android.app.AlertDialog.Builder(fragment.requireContext())
                .setTitle(R.string.zalnolix_shader_warning_title)
                .setMessage(R.string.zalnolix_shader_warning)
                .setPositiveButton(android.R.string.ok, PreshaderDisableListener(fragment, dao))
                .setNegativeButton(R.string.cancel, NoOpClickListener)
                .show()
          }

          Log.d("GameConfiguration", "on preference change: " + preference.key + " - " + newValue + " ")
          // The selected preset value itself is stored under the preference key, and then the
          // whole config is persisted, refreshing the preference afterwards.
          fragment.getConfig().config.put(preference.key, newValue)
          fragment.insertConfig(
              dao,
              PreferenceRefreshAction(fragment, preference)
          )
        }
      }

      /**
       * Persists the current config and runs runnable, if any, after the save succeeds.
       */
      fun applyConfig(
          fragment: SettingsFragment,
          dao: GameConfigDao,
          runnable: (() -> Unit)? = null
      ) {
        fragment.insertConfig(dao, runnable)
      }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      // The placeholder shows until the engine's own screen replaces it.
      setPreferencesFromResource(R.xml.pref_detecting, rootKey)
      // Throws if the activity was started without the package extra; createIntent sets it.
      val packageName = requireActivity().intent.getStringExtra("configuring_game_package_id")!!
      val repository = requireContext().getGameConfigurationDao()
      // The loaded entry goes to PreferenceLoadConsumer, and errors only print; the disposable
      // lets onDestroy cancel a pending load.
      disposables.add(repository.getByPackageId(packageName)
          .ioAndMain()
          .subscribe(PreferenceLoadConsumer(this, packageName, repository), ErrorConsumer))
    }

    /**
     * Throws if the activity's config has not been set yet.
     */
    fun getConfig(): RoomGameConfiguration = (activity as GameConfigurationActivity).config

    /**
     * Updates the summary for the preference.
     */
    private fun bindPreferenceSummary(preference: Preference) {
      // Branches are tested in this order, so a preference matching several types takes the first;
      // a zero or empty value can show the default or "none" label instead of the raw text.
      if (preference is MyIntEditTextPreference) {
        if (preference.showDefaultIfZero && preference.getText() == "0") {
          preference.setSummary(getString(R.string.option_default_txt))
        } else {
          preference.setSummary(preference.text)
        }
      } else if (preference is MyEditTextPreference) {
        if (preference.showNoneIfEmpty && preference.getText() == "") {
          preference.setSummary(getString(R.string.option_shader_none))
        } else {
          preference.setSummary(preference.text)
        }
      } else if (preference is ListPreference) {
        // findIndexOfValue gives -1 when the current value is not among the entries, which clears
        // the summary.
        val selected = preference.findIndexOfValue(preference.value)
        preference.setSummary(if (selected >= 0) preference.entries[selected] else null)
      } else if (preference is EditTextPreference) {
        preference.summary = preference.text
      }
    }

    /**
     * Walks the tree depth first: nested groups are bound recursively before the group itself
     * reaches the key switch, where a group only falls into the summary branch.
     */
    private fun bindPreferences(group: PreferenceGroup, dao: GameConfigDao) {
      for (i in 0 until group.preferenceCount) {
        Log.d("GameConfiguration", "preference: " + group.key)
        val preference = group.getPreference(i)

        if (preference is PreferenceGroup) {
          bindPreferences(preference, dao)
        }

        if (preference is PreferenceJsonHandler) {
          // The callback stores the new value, saves it, refreshes the summary only after the save
          // succeeds, and returns true so the change is accepted.
          preference.handle(this.getConfig().config) { p, v ->
            Log.d("GameConfiguration", "on preference change: " + group.key + " - " + v + " ")

            val config = configOf(this).config
            config.put(p.key, v)

            insertConfig(dao) {
              updateSummary(this, p)
            }
            true
          }
        }

        when (preference.key) {
          "lowres" -> {
            Log.d("GameConfiguration", "bindCustomPrefLowRes")
            preference.setOnPreferenceChangeListener(
                ResolutionPreferenceListener(this, preference, dao)
            )
            bindPreferenceSummary(preference)
          }

          "fake_zalnolix" -> {
            // Any earlier change listener is removed before EngineSubscriber sets up this
            // preference.
            preference.setOnPreferenceChangeListener(null)

            // No scheduler is applied, so Single.fromCallable runs PackageInfoCallable and the
            // mapper on the thread calling bindPreferences.
            disposables.add(Single
                .fromCallable(PackageInfoCallable(this))
                .map(EngineSettingMapper(this, preference, dao))
                .subscribe(EngineSubscriber(this, preference, dao), BindErrorLogger))
          }

          else -> {
            bindPreferenceSummary(preference)
          }
        }
      }
    }

    /**
     * Writes a copy of the config stamped with the current time; the copy gets the same JSONObject
     * instance, so later edits to the in-memory config change it too.
     */
    private fun insertConfig(dao: GameConfigDao, action: (() -> Unit)? = null) {
      val config = getConfig()
      val insert = config.copy(
          lastUpdateDate = Date(),
          config = getConfig().config
      )
      disposables.add(Completable.fromCallable(InsertConfigCallable(dao, insert))
          .ioAndMain()
          .subscribe({
            // The action runs only after a successful insert; on error ErrorConsumer prints the
            // trace and the action is skipped.
            action?.invoke()
          }, ErrorConsumer))
    }

    override fun onDestroyView() {
      super.onDestroyView()
    }

  }

  companion object {

    /**
     * Create an [Intent] to start this activity.
     * @param context The context
     * @param packageId The game package id
     */
    fun createIntent(context: Context, packageId: String): Intent {
      // The extra key must match the one read in onCreatePreferences and saveConfiguration.
      val intent = Intent(context, GameConfigurationActivity::class.java)
      intent.putExtra("configuring_game_package_id", packageId)
      return intent
    }

    // Defines the extra key for saving the activity title as an instance state.
    private const val EXTRA_ACTIVITY_TITLE = "settingsActivityTitle"

    fun showUrlDialog(activity: GameConfigurationActivity) {
      val view = activity.layoutInflater.inflate(R.layout.dialog_url_input, null)
      val editText = view.findViewById<EditText>(R.id.url)

      val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
      // Only a positive button is set; ImportConfigListener receives the EditText and reads the
      // entered URL itself.
      alertDialogBuilder.setPositiveButton(
          R.string.import_config,
          ImportConfigListener(activity, editText),
      )
      alertDialogBuilder.setView(view)
      alertDialogBuilder.show()
    }

    fun loadGameConfiguration(activity: GameConfigurationActivity) {
      val packageManager = activity.packageManager
      packageManager.getInstalledApplications(0)

      // All stored configurations are fetched and passed to GameListConsumer; errors go to
      // StackTraceConsumer.
      activity.disposables.add(activity.getGameConfigurationDao()
          .getAll()
          .ioAndMain()
          .subscribe(GameListConsumer(activity), StackTraceConsumer))
    }

    fun saveConfiguration(activity: GameConfigurationActivity, obj: JSONObject) {
      val intent = activity.intent
      // Both the extras bundle and the package id are required, or these lines throw.
      val extras = intent.extras!!
      val packageName = extras.getString("configuring_game_package_id")!!
      val dao = activity.getGameConfigurationDao()
      // Starts from a default config for the package and replaces its whole JSON with obj, so no
      // earlier settings are merged in.
      val insert = GameConfigDao.createDefaultConfig(packageName)
          .copy(config = obj)

      val callable = InsertConfigCallable(dao, insert)
      // After the insert completes, RestartConfigRunnable runs with the activity and package name.
      Completable.fromCallable(callable)
          .ioAndMain()
          .subscribe(
              RestartConfigRunnable(activity, packageName),
              StackTraceConsumer,
          )
    }
  }
}
