/*
 * Shows a language as a text row, labelled from its string resource id, and makes the row handle
 * its own clicks.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.android.vpn.models.Language

class LanguageItemList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) :
    TextItemList<Language?>(context, attrs, defStyleAttr) {
    override fun bindData(data: Language?) {
        // Null data leaves the row unchanged.
        if (data != null) {
            binding?.root?.setText(data.nameResId)
            binding?.root?.setOnClickListener(this)
        }
    }
}
