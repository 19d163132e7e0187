package app.config.listeners

import androidx.preference.Preference
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

/**
 * Wraps updateSummary as a () -> Unit so it can be passed as a callback.
 */
class PreferenceRefreshAction(private val fragment: GameConfigurationActivity.SettingsFragment, private val preference: Preference) : () -> Unit {

    override fun invoke() {
        GameConfigurationActivity.SettingsFragment.updateSummary(fragment, preference)
    }
}
