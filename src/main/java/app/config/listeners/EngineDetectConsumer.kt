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

        val fragment = owner.fragment
        val devScreen = fragment.preferenceScreen

        devScreen.removePreference(fragment.findPreference<Preference>("detecting_engine_key"))
        devScreen.removeAll()
        GameConfigurationActivity.SettingsFragment.addPreferencesForStatus(fragment, engine)

        // Preferences are bound against owner.repository only after detection has finished.
        val preferenceScreen = fragment.preferenceScreen
        GameConfigurationActivity.SettingsFragment.bindPreferences(fragment, preferenceScreen, owner.repository)
        fragment.findPreference<Preference>("params")?.onPreferenceClickListener = ParamsPreferenceClickListener(owner)
    }
}
