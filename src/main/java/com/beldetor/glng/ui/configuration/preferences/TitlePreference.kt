/*
 * Plain preference that uses the preference_category_big layout and the empty_drawable icon.
 */
package com.beldetor.glng.ui.configuration.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.core.content.res.TypedArrayUtils
import com.beldetor.glng.R

class TitlePreference(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
) : Preference(context, attrs, defStyle, defStyleRes) {

    init {
        // init runs after the Preference constructor has applied the XML attributes, so this
        // layout and icon replace any layout or icon given in XML.
        layoutResource = R.layout.preference_category_big
        setIcon(R.drawable.empty_drawable)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : this(context, attrs, defStyle, 0)

    @SuppressLint("RestrictedApi")
    constructor(context: Context?, attrs: AttributeSet?) : this(
            context,
            attrs,
            TypedArrayUtils.getAttr(context!!, R.attr.preferenceStyle, android.R.attr.preferenceStyle)
    )

    constructor(context: Context?) : this(context, null)
}
