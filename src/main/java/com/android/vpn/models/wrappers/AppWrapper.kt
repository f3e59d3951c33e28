/*
 * Mutable holder for an app's label, package, icon and VPN-use flag.
 */
package com.android.vpn.models.wrappers

import android.graphics.drawable.Drawable

class AppWrapper(
    var name: String?,
    var packageName: String?,
    var logo: Drawable?,
    var isUseVpn: Boolean,
    var description: String?
)
