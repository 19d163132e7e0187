package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.preference.ListPreference
import androidx.preference.Preference
import app.ext.common.ui.prefs.applyDependency
import app.ext.common.ui.prefs.applyKey
import app.main.core.Styleables
import app.zalnolix.PreferenceJsonHandler
import g.u.l_2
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

    override fun handle(obj: JSONObject, onPreferenceChangeListener: Preference.c_2) {
        if (obj.has(m_2)) {
            // Matches on string form, so a JSON 2 and "2" both select an entry equal to "2". The
            // applied value is the d0 entry at that index.
            val index = d0.indexOfFirst { it == obj.get(m_2).toString() }
            if (index >= 0) {
                d(d0[index].toString())
            } else {
                // Only logs, so the previously applied value stays in place.
                Log.e("MyListPreference", "index for entry ${obj.getString(m_2)} not found")
            }
        } else {
            // With no default attribute set, this applies the empty string.
            d(defaultValue)
        }
        e = onPreferenceChangeListener
    }

    override fun b(value: Any?) {
    }

    override fun a(restoreValue: Boolean, defaultValue: Any?) {
    }

    init {
        // Attributes are read by their index in Styleables.Preference
        context!!.obtainStyledAttributes(attrs, Styleables.Preference, defStyle, defStyleRes)?.let { attr ->
            key = attr.getString(25)
            dependencyKey = attr.getString(20)
            // Reads with getString directly rather than through a(attr, index), so defaultValue is
            // set only by this assignment.
            defaultValue = if (attr.hasValue(18)) {
                attr.getString(18) as String
            } else if (attr.hasValue(11)) {
                attr.getString(11) as String
            } else {
                defaultValue
            }
            applyKey(this, key)
            attr.recycle()
        }
    }

    override fun a(manager: l_2?) {
        super.a(manager)
        applyDependency(this, manager, key, dependencyKey)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    /**
     * dialogPreferenceStyle is passed as both arguments.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            f.a.b.a.a.a(context!!, com.appodeal.ads.R.attr.dialogPreferenceStyle,
                    com.appodeal.ads.R.attr.dialogPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)
}
