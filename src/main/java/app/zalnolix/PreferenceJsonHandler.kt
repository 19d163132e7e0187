package app.zalnolix

import androidx.preference.Preference
import org.json.JSONObject

/**
 * A preference that shows its value from the configuration JSON and reports changes to the listener.
 */
interface PreferenceJsonHandler {
    fun handle(obj: JSONObject, onPreferenceChangeListener: Preference.OnPreferenceChangeListener)
}
