package app.config.listeners

import com.beldetor.glng.Utils
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import java.util.concurrent.Callable

class PackageInfoCallable(private val fragment: GameConfigurationActivity.SettingsFragment): Callable<Utils.RootDetector.EngineType?> {

    override fun call(): Utils.RootDetector.EngineType? {
        val context = this.fragment.requireContext()
        // Throws NullPointerException if the config has no packageName. From a Callable, that
        // reaches whoever runs it.
        val packageName = fragment.getConfig().packageName!!

        // use the cached engine if there is one, otherwise detect it
        return Utils.RootDetector.cachedEngine(context, packageName) ?:
                Utils.RootDetector.detectEngine(context, packageName)
    }
}
