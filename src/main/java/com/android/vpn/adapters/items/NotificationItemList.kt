/*
 * Shows a connection notification option as a text row, labelled from its description string
 * resource, and makes the row handle its own clicks.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.android.vpn.models.ConnectionNotification

class NotificationItemList @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) :
        TextItemList<ConnectionNotification?>(context, attrs, defStyleAttr) {
    override fun bindData(data: ConnectionNotification?) {
        // Null data is skipped, leaving any earlier label and click handling in place.
        if (data != null) {
            binding?.root?.setText(data.descriptionStringResId)
            binding?.root?.setOnClickListener(this)
        }
    }
}
