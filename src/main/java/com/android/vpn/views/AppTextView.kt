package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.android.vpn.R
import com.android.vpn.utils.AppUtil

/**
 * The app's TextView. A customFont attribute names a file under assets/fonts that is used as the
 * typeface.
 */
open class AppTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCustomFont(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyCustomFont(context, attrs)
    }
}

/**
 * Hands the attributes to AppUtil.setCustomFont only when customFont is set, so a view without it
 * keeps the typeface and text style from its layout.
 */
internal fun TextView.applyCustomFont(context: Context, attrs: AttributeSet?) {
    if (attrs == null || isInEditMode) return
    val a = context.obtainStyledAttributes(attrs, R.styleable.AppButton)
    val hasFont = a.hasValue(R.styleable.AppButton_customFont)
    a.recycle()
    if (hasFont) {
        AppUtil.setCustomFont(this, context, attrs)
    }
}
