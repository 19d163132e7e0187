package app.ext.common.ui.prefs

import androidx.preference.Preference
import androidx.preference.PreferenceManager

fun applyKey(preference: Preference, key: String?) {
    if (key != null) {
        preference.key = key
    }
}

fun applyDependency(preference: Preference, manager: PreferenceManager?, key: String?, dependencyKey: String?) {
    if (manager != null && key != null && dependencyKey != null) {
        preference.dependency = dependencyKey
    }
}
