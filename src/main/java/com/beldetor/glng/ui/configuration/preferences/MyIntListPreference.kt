/*
 * List preference whose change listener receives the chosen entry value as an Int rather than a
 * String; loading and everything else come from MyListPreference.
 */
package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils
import com.beldetor.glng.R

class MyIntListPreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : MyListPreference(context, attrs, defStyle, defStyleRes) {

    override fun callChangeListener(newValue: Any?): Boolean {
        // Every entry value must parse as an Int: "3" becomes 3, while a value such as "abc" makes
        // toInt throw NumberFormatException instead of returning false.
        return super.callChangeListener(newValue.toString().toInt())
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
