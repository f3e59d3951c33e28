/*
 * Lists the IP family preferences for the tunnel, each carrying the string resource id of its
 * label.
 */
package com.android.vpn.models

import androidx.annotation.StringRes
import com.android.vpn.R

enum class VPNTunnelInternetProtocol (@StringRes val value: Int) {
    IPv4_PREFERRED(R.string.Common_IPv4_Preferred),
    IPv6_PREFERRED(R.string.Common_IPv6_Preferred),
    IPv4_ONLY(R.string.Common_IPv4_Only),
    IPv6_ONLY(R.string.Common_IPv6_Only)
}
