package app.config.listeners

import android.content.DialogInterface
import android.widget.CheckBox
import app.zalnolix.ZalnolixConfig
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

class SaveParamsListener(val fragment: GameConfigurationActivity.SettingsFragment, val checkboxes: HashMap<String, CheckBox>) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, i: Int) {
        val config = fragment.getConfig()

        // fake_zalnolix is reset to "-1" before the checkbox states are written.
        config.config.put("fake_zalnolix", "-1")

        // Every ZalnolixConfig.CONFIGS entry needs a checkbox under its pref_name, or getValue throws.
        for (config in ZalnolixConfig.CONFIGS) {
            fragment.getConfig().config.put(config.pref_name, checkboxes.getValue(config.pref_name).isChecked)
        }
    }
}
