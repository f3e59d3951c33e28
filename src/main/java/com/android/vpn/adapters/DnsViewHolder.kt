package com.android.vpn.adapters

/**
 * A view holder of the DNS and appearance lists; each binds itself from its adapter position.
 */
interface DnsViewHolder {
    fun setData(position: Int)
}
