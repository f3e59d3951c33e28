/*
 * Shows a tunnel protocol choice as a text row from TextItemList, labelled with its value, and
 * makes the row handle its own clicks.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.android.vpn.models.VPNTunnelInternetProtocol

class InternetProtocolListItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) :
        TextItemList<VPNTunnelInternetProtocol?>(context, attrs, defStyleAttr) {
    override fun bindData(data: VPNTunnelInternetProtocol?) {
        // Null data is skipped, so the row keeps whatever label and click handling it already had.
        if (data != null) {
            binding?.root?.setText(data.value)
            binding?.root?.setOnClickListener(this)
        }
    }
}
