package app.config.listeners

import android.content.DialogInterface
import androidx.preference.Preference
import app.config.GameConfigDao
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

class PreferenceDismissListener(val fragment: GameConfigurationActivity.SettingsFragment, val settings: GameConfigDao, val preference: Preference) : DialogInterface.OnDismissListener {

    /**
     * Applies the config when the dialog closes and passes a callback that refreshes this
     * preference's summary.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        GameConfigurationActivity.SettingsFragment.applyConfig(fragment, settings) {
            GameConfigurationActivity.SettingsFragment.updateSummary(fragment, preference)
        }
    }
}
