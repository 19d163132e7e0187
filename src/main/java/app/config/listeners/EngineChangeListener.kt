package app.config.listeners

import androidx.preference.Preference

class EngineChangeListener(private val holder: EngineSubscriber<*>): Preference.c_2 {

    /**
     * Uses the holder's preference instead of the one passed in, and always accepts the change.
     */
    override fun a(preference: Preference?, newValue: Any): Boolean {
        holder.fragment.onPreferenceChange(holder.settings, holder.preference, newValue)
        return true
    }
}
