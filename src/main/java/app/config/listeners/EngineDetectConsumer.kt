package app.config.listeners

import android.util.Log
import com.beldetor.glng.Utils
import androidx.preference.Preference
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import io.reactivex.functions.Consumer

class EngineDetectConsumer<T: Any?>(private val owner: PreferenceLoadConsumer) : Consumer<T> {

    override fun accept(src: T) {
        // Throws ClassCastException if the upstream emits anything but an EngineType.
        val engine = src as Utils.RootDetector.EngineType

        Log.d("GameConfiguration", "detect Engine done: $engine")

        val fragmentManager = owner.fragment
        val devScreen = fragmentManager.preferenceScreen

        devScreen.removePreference(fragmentManager.findPreference<Preference>("detecting_engine_key"))
        devScreen.removeAll()
        GameConfigurationActivity.SettingsFragment.addPreferencesForStatus(fragmentManager, engine)

        // Preferences are bound against owner.repository only after detection has finished.
        val preferenceScreen = fragmentManager.preferenceScreen
        GameConfigurationActivity.SettingsFragment.bindPreferences(fragmentManager, preferenceScreen, owner.repository)
        fragmentManager.findPreference<Preference>("params")?.onPreferenceClickListener = ParamsPreferenceClickListener(owner)
    }
}
