/*
 * Receives the loaded configuration list. An empty list shows a short toast; otherwise a package
 * selection dialog lists each configuration's package name and starts the chosen game through
 * ConfigureGameCallback.
 */
package app.ui.common

import android.widget.Toast
import app.config.RoomGameConfiguration
import com.beldetor.glng.R
import io.reactivex.functions.Consumer

class ConfigListConsumer(val owner: LoadConfigAction) : Consumer<Any?> {
    override fun accept(t: Any?) {
        t as List<RoomGameConfiguration>
        if (t.isEmpty()) {
            Toast.makeText(owner.activity, R.string.no_configs, Toast.LENGTH_SHORT).show()
        } else {
            PackageDialogs.showPackageDialog(
                owner.activity,
                R.string.title_configure_game,
                t.map { it.packageName },
                ConfigureGameCallback(this)
            )
        }
    }
}
