package app.config.listeners

import android.content.DialogInterface
import app.config.GameConfigDao
import com.beldetor.glng.ui.configuration.GameConfigurationActivity

class PreshaderDisableListener(private val fragment: GameConfigurationActivity.SettingsFragment, private val dao: GameConfigDao) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.getConfig().config.put("nopreshaders", true)
        GameConfigurationActivity.SettingsFragment.applyConfig(fragment, dao)
    }
}
