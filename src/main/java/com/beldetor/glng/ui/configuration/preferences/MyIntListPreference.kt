package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet

class MyIntListPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : MyListPreference(context, attrs, defStyle, defStyleRes) {

    override fun a(newValue: Any?): Boolean {
        // toInt throws NumberFormatException on non-numeric or out-of-range text, and null becomes
        // "null" and throws too, instead of returning false.
        return super.a(newValue.toString().toInt() as Any)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            f.a.b.a.a.a(context!!, com.appodeal.ads.R.attr.dialogPreferenceStyle,
                    com.appodeal.ads.R.attr.dialogPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)
}
