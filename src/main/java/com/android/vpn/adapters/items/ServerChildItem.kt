/*
 * Shows a server as an indented child row without a flag or expand arrow. It reuses ServerListItem
 * binding and then sets the name.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.android.vpn.R
import com.android.vpn.models.VpnServer

class ServerChildItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyle: Int = 0
) : ServerListItem(context, attrs, defStyle) {

    init {
        binding.imageView.visibility = GONE
        binding.arrow.visibility = GONE
        // The child selector background tells nested rows apart from their parent rows.
        binding.root.setBackgroundResource(R.drawable.selector_child_list_item)
    }

    override fun bindData(vpnServer: VpnServer?) {
        // The parent's bindData does the work of the ping, the badges and the colours.
        super.bindData(vpnServer)
        binding.serverName.text = vpnServer?.displayName
    }
}
