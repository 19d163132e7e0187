package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.ext.common.ui.prefs.applyDependency
import app.ext.common.ui.prefs.applyKey
import app.main.core.Styleables
import app.zalnolix.PreferenceJsonHandler
import g.u.l_2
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

    var selectable = false
    var persistent = false

    /**
     * Also stores the string in defaultValue as a side effect. The cast fails if the attribute
     * yields no string.
     */
    override fun a(array: TypedArray, index: Int): Any {
        defaultValue = array.getString(index) as String
        return defaultValue
    }

    override fun handle(obj: JSONObject, onPreferenceChangeListener: Preference.c_2) {
        // opt returns null only for a missing key, so only an absent entry uses defaultValue. Any
        // present value is applied as its string form, e.g. 5 becomes "5" and an explicit JSON
        // null becomes "null".
        c(obj.opt(m_2)?.toString() ?: defaultValue)
        e = onPreferenceChangeListener
    }

    init {
        if (context != null) {
            // Attributes are read by their index in Styleables.Preference
            context.obtainStyledAttributes(attrs, Styleables.Preference, defStyle, defStyleRes)?.let { attr ->
                key = attr.getString(25)
                dependencyKey = attr.getString(20)
                selectable = attr.getBoolean(39, false)
                // Both flags stay false when their attribute is absent.
                persistent = attr.getBoolean(21, false)
                // Same precedence as the checkbox: index 18 first, then 11, else the empty string.
                defaultValue = if (attr.hasValue(18)) {
                    a(attr, 18) as String
                } else if (attr.hasValue(11)) {
                    a(attr, 11) as String
                } else {
                    defaultValue
                }
                applyKey(this, key)
                attr.recycle()
            }

        }
    }

    override fun a(manager: l_2?) {
        super.a(manager)
        applyDependency(this, manager, key, dependencyKey)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    /**
     * context!! throws on null here, unlike the four-argument constructor.
     */
    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            f.a.b.a.a.a(context!!, com.appodeal.ads.R.attr.editTextPreferenceStyle,
                    android.R.attr.editTextPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)

}
