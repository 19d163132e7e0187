package app.config.listeners

import android.content.DialogInterface
import android.util.Log
import android.widget.SeekBar
import android.widget.TextView
import androidx.preference.Preference
import app.config.GameConfigDao
import com.beldetor.glng.R
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import g.b.k.k_2

class ResolutionPreferenceListener(private val fragment: GameConfigurationActivity.SettingsFragment, val preference: Preference, val settings: GameConfigDao): Preference.c_2 {

    override fun a(pref: Preference?, newValue: Any?): Boolean {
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
        seekBar.progress = fragment.config.json.optInt("lowrescustom", 100) - 1

        percent.text = (seekBar.progress + 1).toString() + "%"

        val builder = k_2.a(preference.a_4)
        builder.b(R.string.dialog_title_reschcustom)
        builder.a(fullwidth)
        builder.c(R.string.ok, DialogInterface.OnClickListener { dialog, i ->
            fragment.config.json.put("lowrescustom", seekBar.progress + 1)

            // mark the custom value as the selected one
            fragment.config.json.put("lowres", -1)
        })

        builder.a(DialogInterface.OnDismissListener {
            // If OK never stored a value, fall back to 100 so the custom entry is never left at
            // -1.
            if (fragment.config.json.optInt("lowrescustom", -1) == -1) {
                fragment.config.json.put("lowrescustom", 100)
            }

            // Runs on every dismiss, Cancel included, so the config is saved even when nothing
            // changed.
            fragment.insertConfig(settings) {
                fragment.updateSummary(preference)
            }
        })
        builder.b()
    } else {
            Log.d("GameConfiguration", "on preference change: " + preference.m_2 + " - " + newValue + " ")
            // Any value other than -1 is stored as-is and saved right away.
            fragment.config.json.put(preference.m_2, newValue)
            fragment.insertConfig(settings) {
                fragment.updateSummary(preference)
            }
        }

        return true
    }
}
