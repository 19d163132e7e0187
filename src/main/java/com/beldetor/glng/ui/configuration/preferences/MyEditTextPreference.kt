/*
 * Text preference loaded from a JSONObject, with the same key, dependency and default handling as
 * the checkbox variant plus extra XML flags. init reads key, dependency, selectable, persistent
 * and the default from R.styleable.Preference, then reads showNoneIfEmpty from
 * R.styleable.MyEditTextPreference in a second pass. The class is open: MyIntEditTextPreference
 * builds on it, and that subclass's init runs after this one.
 */
package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.ext.common.ui.prefs.applyDependency
import app.ext.common.ui.prefs.applyKey
import com.beldetor.glng.R
import app.zalnolix.PreferenceJsonHandler
import androidx.preference.PreferenceManager
import org.json.JSONObject

open class MyEditTextPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : EditTextPreference(context, attrs, defStyle, defStyleRes), PreferenceJsonHandler {

    private var key: String? = null
    private var dependencyKey: String? = null
    var defaultValue = ""

    /**
     * Read from XML in init, false when absent; these are fields of this class, separate from the
     * framework's own selectable and persistent state.
     */
    @JvmField var selectable = false
    @JvmField var persistent = false

    // Set from XML: an empty value then shows the none text.
    var showNoneIfEmpty = false

    /**
     * Stores the string into defaultValue as well as returning it, so a framework call and init's
     * call leave the same value; a missing string makes the as String cast throw.
     */
    override fun onGetDefaultValue(array: TypedArray, index: Int): Any {
        defaultValue = array.getString(index) as String
        return defaultValue
    }

    override fun handle(obj: JSONObject, onPreferenceChangeListener: Preference.OnPreferenceChangeListener) {
        // Any JSON value becomes text through toString: 42 gives "42", true gives "true",
        // JSONObject.NULL gives "null"; only a missing key falls back to defaultValue.
        setText(obj.opt(getKey())?.toString() ?: defaultValue)
        this.onPreferenceChangeListener = onPreferenceChangeListener
    }

    init {
        if (context != null) {
            // Attributes are read by their index in R.styleable.Preference
            context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyle, defStyleRes)?.let { attr ->
                key = attr.getString(R.styleable.Preference_key)
                dependencyKey = attr.getString(R.styleable.Preference_dependency)
                selectable = attr.getBoolean(R.styleable.Preference_selectable, false)
                persistent = attr.getBoolean(R.styleable.Preference_persistent, false)
                // Same precedence as the checkbox: app:defaultValue first, then android:defaultValue, else the empty string.
                defaultValue = if (attr.hasValue(R.styleable.Preference_defaultValue)) {
                    onGetDefaultValue(attr, R.styleable.Preference_defaultValue) as String
                } else if (attr.hasValue(R.styleable.Preference_android_defaultValue)) {
                    onGetDefaultValue(attr, R.styleable.Preference_android_defaultValue) as String
                } else {
                    defaultValue
                }
                applyKey(this, key)
                attr.recycle()
            }
            // The two-argument form passes no defStyle or defStyleRes, so a showNoneIfEmpty value
            // set only in the preference style is not seen.
            context.obtainStyledAttributes(attrs, R.styleable.MyEditTextPreference).let {
                showNoneIfEmpty = it.getBoolean(R.styleable.MyEditTextPreference_showNoneIfEmpty, false)
                it.recycle()
            }

        }
    }

    override fun onAttachedToHierarchy(manager: PreferenceManager?) {
        super.onAttachedToHierarchy(manager)
        applyDependency(this, manager, key, dependencyKey)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            TypedArrayUtils.getAttr(context!!, R.attr.editTextPreferenceStyle,
                    android.R.attr.editTextPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)

}
