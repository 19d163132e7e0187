package app.config.listeners

import android.widget.Toast
import app.config.RoomGameConfiguration
import app.ui.common.PackageDialogs
import com.beldetor.glng.R
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import io.reactivex.functions.Consumer

/**
 * Offers the stored configurations; the chosen game's one is copied into this game's.
 */
class GameListConsumer(private val activity: GameConfigurationActivity) : Consumer<List<RoomGameConfiguration>> {
    override fun accept(configs: List<RoomGameConfiguration>) {
        if (configs.isEmpty()) {
            Toast.makeText(activity, R.string.no_configs, Toast.LENGTH_SHORT).show()
            return
        }
        PackageDialogs.showPackageDialog(activity, R.string.config_share_dialog_load_config, configs.map { it.packageName }) { pckage ->
            GameConfigurationActivity.saveConfiguration(activity, configs.first { it.packageName == pckage }.config)
        }
    }
}
