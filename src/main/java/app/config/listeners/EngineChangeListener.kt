package app.config.listeners

import androidx.preference.Preference
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

class EngineChangeListener(private val holder: EngineSubscriber<*>): Preference.OnPreferenceChangeListener {

    /**
     * Uses the holder's preference instead of the one passed in, and always accepts the change.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any): Boolean {
        GameConfigurationActivity.SettingsFragment.handlePreferenceChange(holder.fragment, holder.settings, holder.preference, newValue)
        return true
    }
}
