/*
 * Integer-only edit text preference: the bound EditText accepts digits alone, and a value reaching
 * the change listener is converted from the typed string to an Int. It also reads a
 * showDefaultIfZero flag from XML. Its init runs after MyEditTextPreference's, so the parent setup
 * is already done.
 */
package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils
import com.beldetor.glng.R
import android.widget.EditText
import androidx.preference.EditTextPreference

class MyIntEditTextPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : MyEditTextPreference(context, attrs, defStyle, defStyleRes) {

    object DigitsOnlyInitializer : EditTextPreference.OnBindEditTextListener {
        override fun onBindEditText(editText: EditText) {
            // With sign and decimal both false, only 0 to 9 can be typed, so negative numbers
            // cannot be entered.
            editText.setKeyListener(DigitsKeyListener.getInstance(false, false))
        }
    }

    override fun callChangeListener(newValue: Any?): Boolean {
        // Input that is not a valid int (e.g. empty) is rejected
        val number: Any = newValue.toString().toIntOrNull() ?: return false
        return super.callChangeListener(number)
    }

    // Set from XML: a zero value then shows the default text.
    var showDefaultIfZero = false

    init {
        context?.obtainStyledAttributes(attrs, R.styleable.MyEditTextPreference)?.let {
            showDefaultIfZero = it.getBoolean(R.styleable.MyEditTextPreference_showDefaultIfZero, false)
            it.recycle()
        }
        setOnBindEditTextListener(DigitsOnlyInitializer)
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
