package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.widget.EditText
import androidx.preference.EditTextPreference

class MyIntEditTextPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : MyEditTextPreference(context, attrs, defStyle, defStyleRes) {

    /**
     * getInstance(false, false) allows neither a sign nor a decimal point, so only unsigned whole
     * digits can be typed.
     */
    object DigitsOnlyInitializer : EditTextPreference.a {
        override fun a(editText: EditText) {
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false))
        }
    }

    override fun a(newValue: Any?): Boolean {
        // Input that is not a valid int (e.g. empty) is rejected
        val number: Any = newValue.toString().toIntOrNull() ?: return false
        return super.a(number)
    }

    init {
        // Set in init so every constructor path installs the digit-only listener.
        d0 = DigitsOnlyInitializer
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            f.a.b.a.a.a(context!!, com.appodeal.ads.R.attr.editTextPreferenceStyle,
                    android.R.attr.editTextPreferenceStyle)
    )

    constructor(context: Context?) : this(context, null)
}
