package app.config.listeners

import androidx.preference.ListPreference
import androidx.preference.Preference
import app.config.GameConfigDao
import com.beldetor.glng.Utils
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import io.reactivex.functions.Function

class EngineSettingMapper(private val fragment: GameConfigurationActivity.SettingsFragment, private val preference: Preference, private val settings: GameConfigDao): Function<Utils.RootDetector.EngineType?, Unit> {

    override fun apply(engine: Utils.RootDetector.EngineType) {
        // Runs only for IL2CPP and only when no fake_zalnolix is stored yet. A saved choice,
        // including "-1", is never overwritten.
        if (engine === Utils.RootDetector.EngineType.UNITY_IL2CPP && !fragment.getConfig().config.has("fake_zalnolix")) {
            fragment.getConfig().config.put("fake_zalnolix", "1")
            (preference as ListPreference).setValue("1")
            // Goes through onPreferenceChange so the default "1" is handled like a user pick.
            GameConfigurationActivity.SettingsFragment.handlePreferenceChange(fragment, settings, preference, "1")
        }

        GameConfigurationActivity.SettingsFragment.updateSummary(fragment, preference)
    }
}
