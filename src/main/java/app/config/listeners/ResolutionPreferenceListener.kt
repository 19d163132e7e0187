package app.config.listeners

import android.content.DialogInterface
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import app.config.GameConfigDao
import com.beldetor.glng.R
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import androidx.appcompat.app.AlertDialog

class ResolutionPreferenceListener(private val fragment: GameConfigurationActivity.SettingsFragment, val preference: Preference, val settings: GameConfigDao): Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(pref: Preference?, newValue: Any?): Boolean {
        // -1 selects the custom percentage. It opens a slider dialog instead of storing -1
        // directly.
        if (newValue == -1) {
        val fullwidth = fragment.layoutInflater.inflate(R.layout.seek_bar, null)
        val percent = fullwidth.findViewById<TextView>(R.id.text)
        val seekBar = fullwidth.findViewById<SeekBar>(R.id.seekbar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is offset by one, so progress 49 shows 50%.
                percent.text = (progress + 1).toString() + "%"
            }

            override fun onStartTrackingTouch(sb: SeekBar?) {}

            override fun onStopTrackingTouch(sb: SeekBar?) {}
        })
        // Stored as a percentage and shown as progress minus one. With no stored value it defaults
        // to 100%, which is progress 99.
        seekBar.progress = fragment.getConfig().config.optInt("lowrescustom", 100) - 1

        percent.text = (seekBar.progress + 1).toString() + "%"

        val builder = AlertDialog.Builder(preference.context)
        builder.setTitle(R.string.dialog_title_reschcustom)
        builder.setView(fullwidth)
        builder.setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, i ->
            fragment.getConfig().config.put("lowrescustom", seekBar.progress + 1)

            // mark the custom value as the selected one
            fragment.getConfig().config.put("lowres", -1)
        })

        builder.setOnDismissListener(DialogInterface.OnDismissListener {
            // If OK never stored a value, fall back to 100 so the custom entry is never left at
            // -1.
            if (fragment.getConfig().config.optInt("lowrescustom", -1) == -1) {
                fragment.getConfig().config.put("lowrescustom", 100)
            }

            // Runs on every dismiss, Cancel included, so the config is saved even when nothing
            // changed.
            GameConfigurationActivity.SettingsFragment.applyConfig(fragment, settings) {
                GameConfigurationActivity.SettingsFragment.updateSummary(fragment, preference)
            }
        })
        builder.show()
    } else {
            Log.d("GameConfiguration", "on preference change: " + preference.key + " - " + newValue + " ")
            // Any value other than -1 is stored as-is and saved right away.
            fragment.getConfig().config.put(preference.key, newValue)
            GameConfigurationActivity.SettingsFragment.applyConfig(fragment, settings) {
                GameConfigurationActivity.SettingsFragment.updateSummary(fragment, preference)
            }
        }

        return true
    }
}
