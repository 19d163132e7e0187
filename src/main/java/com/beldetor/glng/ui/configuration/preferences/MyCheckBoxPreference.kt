/*
 * Checkbox preference that takes its checked state from a JSONObject instead of from persisted
 * storage. Every constructor chains down to the four-argument one. init then reads the key, the
 * dependency key and the default from the styled attributes, and hands the key to applyKey. The
 * empty onSetInitialValue overrides leave the framework's startup step without effect, so handle
 * is what sets the state. The dependency key is passed to applyDependency once the preference
 * joins a hierarchy.
 */
package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import app.ext.common.ui.prefs.applyDependency
import app.ext.common.ui.prefs.applyKey
import com.beldetor.glng.R
import app.zalnolix.PreferenceJsonHandler
import androidx.preference.PreferenceManager
import org.json.JSONObject

class MyCheckBoxPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : CheckBoxPreference(context, attrs, defStyle, defStyleRes), PreferenceJsonHandler {

    private var key: String? = null
    private var dependencyKey: String? = null

    /**
     * Declared above init, so its false initializer runs first and init can overwrite it; moved
     * below init, this initializer would reset whatever init read.
     */
    var defaultValue = false

    override fun handle(obj: JSONObject, onPreferenceChangeListener: Preference.OnPreferenceChangeListener) {
        // A missing entry under the key, or one that cannot be read as a boolean, falls back to
        // defaultValue rather than false.
        setChecked(obj.optBoolean(getKey(), defaultValue))
        // Replaces any earlier listener, so each call to handle binds the preference to the
        // caller's listener.
        this.onPreferenceChangeListener = onPreferenceChangeListener
    }

    /**
     * Left empty, so the framework's attach step does not set the checked state from storage or
     * the XML default; it stays as handle sets it.
     */
    override fun onSetInitialValue(value: Any?) {
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
    }

    init {
        if (context != null) {
            // Attributes are read by their index in R.styleable.Preference
            context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyle, defStyleRes)?.let { attr ->
                key = attr.getString(R.styleable.Preference_key)
                dependencyKey = attr.getString(R.styleable.Preference_dependency)
                // app:defaultValue takes precedence over android:defaultValue. With neither set, defaultValue stays false.
                // The as Boolean cast throws if the result is not a Boolean.
                defaultValue = if (attr.hasValue(R.styleable.Preference_defaultValue)) {
                    onGetDefaultValue(attr, R.styleable.Preference_defaultValue) as Boolean
                } else if (attr.hasValue(R.styleable.Preference_android_defaultValue)) {
                    onGetDefaultValue(attr, R.styleable.Preference_android_defaultValue) as Boolean
                } else {
                    defaultValue
                }
                applyKey(this, key)
                attr.recycle()
            }

        }
    }

    override fun onAttachedToHierarchy(manager: PreferenceManager?) {
        super.onAttachedToHierarchy(manager)
        // Uses the keys read in init; with a null context both stay null.
        applyDependency(this, manager, key, dependencyKey)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    /**
     * TypedArrayUtils.getAttr picks the app's checkBoxPreferenceStyle when the theme defines it,
     * else the platform one; context!! makes this constructor throw on a null context, unlike the
     * four-argument one.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            TypedArrayUtils.getAttr(context!!, R.attr.checkBoxPreferenceStyle,
                    android.R.attr.checkBoxPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)

}
