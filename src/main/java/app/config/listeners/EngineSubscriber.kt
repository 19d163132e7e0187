package app.config.listeners

import android.util.Log
import androidx.preference.Preference
import app.config.GameConfigDao
import com.beldetor.glng.ui.configuration.GameConfigurationActivity
import io.reactivex.functions.Consumer

class EngineSubscriber<T : Any?>(
    val fragment: GameConfigurationActivity.SettingsFragment,
    val preference: Preference,
    val settings: GameConfigDao
) : Consumer<T> {

    override fun accept(engine: T) {
        Log.d("GameConfiguration", "got game engine: " + engine)

        // The change listener is attached only after the engine result arrives, not before.
        preference.onPreferenceChangeListener = EngineChangeListener(this)
    }
}
