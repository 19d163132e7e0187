package app.config.listeners

import android.util.Log
import com.beldetor.glng.Utils
import java.util.concurrent.Callable

class EngineDetectCallable(private val owner: PreferenceLoadConsumer) : Callable<Utils.RootDetector.EngineType> {

    /**
     * Always runs a fresh detection and never consults the cached engine.
     */
    override fun call(): Utils.RootDetector.EngineType {
        Log.d("GameConfiguration", "detect Engine start")

        return Utils.RootDetector.detectEngine(owner.fragment.requireContext(), owner.packageName)
    }
}
