/*
 * Shows a parental-age option as clickable text, filling it in only when bindData receives a
 * non-null ParentalAge.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.android.vpn.models.ParentalAge

class ParentalAgeItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : TextItemList<ParentalAge>(context, attrs, defStyle) {
    /**
     * A null value leaves the row's text and click listener as they were.
     */
    override fun bindData(data: ParentalAge?) {
        data?.let {
            binding?.root?.setText(it.ageTranslationResource)
            binding?.root?.setOnClickListener(this)
        }
    }
}
