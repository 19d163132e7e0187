/*
 * List preference whose selection is loaded from a JSONObject rather than from persisted storage.
 * init reads the key, the dependency and a string default. handle maps the JSON value onto one of
 * entryValues, and the empty onSetInitialValue overrides keep the framework's startup step from
 * changing the value. The class is open: MyIntListPreference reuses all of this and only converts
 * the value passed to the listener.
 */
package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.ext.common.ui.prefs.applyDependency
import app.ext.common.ui.prefs.applyKey
import com.beldetor.glng.R
import app.zalnolix.PreferenceJsonHandler
import androidx.preference.PreferenceManager
import org.json.JSONObject

open class MyListPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : ListPreference(context, attrs, defStyle, defStyleRes), PreferenceJsonHandler {

    private var key: String? = null
    private var dependencyKey: String? = null
    var defaultValue = ""

    override fun handle(obj: JSONObject, onPreferenceChangeListener: Preference.OnPreferenceChangeListener) {
        // Three cases: a present, matched key sets that entry; a present but unmatched key logs
        // and leaves the current value; an absent key applies defaultValue. Example: with
        // entryValues "0","1","2", a JSON 5 keeps the old value.
        if (obj.has(getKey())) {
            // Matches on string form, so a JSON 2 and "2" both select an entry equal to "2". The
            // applied value is the entryValues entry at that index.
            val index = entryValues.indexOfFirst { it == obj.get(getKey()).toString() }
            if (index >= 0) {
                setValue(entryValues[index].toString())
            } else {
                Log.e("MyListPreference", "index for entry ${obj.getString(getKey())} not found")
            }
        } else {
            setValue(defaultValue)
        }
        // Set in every branch, the unmatched one included.
        this.onPreferenceChangeListener = onPreferenceChangeListener
    }

    /**
     * Left empty, so attaching to a hierarchy does not load a stored or XML default value; handle
     * provides it.
     */
    override fun onSetInitialValue(value: Any?) {
    }

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
    }

    init {
        // Attributes are read by their index in R.styleable.Preference
        context!!.obtainStyledAttributes(attrs, R.styleable.Preference, defStyle, defStyleRes)?.let { attr ->
            key = attr.getString(R.styleable.Preference_key)
            dependencyKey = attr.getString(R.styleable.Preference_dependency)
            // Reads with getString directly rather than through onGetDefaultValue, so defaultValue is
            // set only by this assignment.
            defaultValue = if (attr.hasValue(R.styleable.Preference_defaultValue)) {
                attr.getString(R.styleable.Preference_defaultValue) as String
            } else if (attr.hasValue(R.styleable.Preference_android_defaultValue)) {
                attr.getString(R.styleable.Preference_android_defaultValue) as String
            } else {
                defaultValue
            }
            applyKey(this, key)
            attr.recycle()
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
            TypedArrayUtils.getAttr(context!!, R.attr.dialogPreferenceStyle,
                    R.attr.dialogPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)
}
