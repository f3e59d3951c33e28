/*
 * Lists the VPN protocol choices, each tied to a string resource name that getName looks up at
 * runtime to build a display label. AUTOMATIC has no protocol of its own: openVpnProtocol and the
 * isAutomatic checks ask AppState.getAutomaticProtocol() on every access, so their results follow
 * whatever protocol AppState reports at that moment.
 */
package com.android.vpn.models

import android.content.Context
import com.android.vpn.AppState

enum class ProtocolType(val value: String) {
    AUTOMATIC("Protocol_Automatic_Recommended"),
    IKEV2("Common_Protocol_Ikev2"),
    IKEV2_ALTERNATE_CONFIGURATION("Common_Protocol_Ikev2_alternate"),
    OPEN_VPN_TCP("Common_Protocol_Openvpn_Tcp"),
    OPEN_VPN_UDP("Common_Protocol_Openvpn_Udp"),
    SSTP("Common_SSTP"),
    WIREGUARD("Common_Protocol_Wireguard");

    fun getName(context: Context?): String {
        // The resource id is found by name from value, so a renamed string resource changes the
        // label; with a null context the name is the empty string.
        val name = context?.getString(
            context.resources.getIdentifier(
                this.value,
                "string",
                context.packageName
            )
        ) ?: ""

        return when (this) {
            ProtocolType.OPEN_VPN_TCP -> {
                // OpenVPN labels are fixed text and ignore the resolved name, e.g. OPEN_VPN_TCP
                // always gives "OpenVPN® - TCP".
                return "OpenVPN®" + " - " + "TCP"
            }
            ProtocolType.OPEN_VPN_UDP -> {
                "OpenVPN®" + " - " + "UDP"
            }
            else -> {
                // Only WireGuard gets the registered mark added to its resource text.
                if (this.isWireguard) name + "®"
                else name
            }
        }

    }

    val openVpnProtocol: String
        get() {
            // Gives "udp" for OPEN_VPN_UDP, or for AUTOMATIC when AppState picks OPEN_VPN_UDP;
            // every other case, including SSTP or WireGuard, falls through to "tcp".
            return if (this == OPEN_VPN_UDP || (this == AUTOMATIC && AppState.getAutomaticProtocol() == ProtocolType.OPEN_VPN_UDP)) {
                "udp"
            } else {
                "tcp"
            }
        }
    val isOpenVPN: Boolean
        get() = this == OPEN_VPN_UDP || this == OPEN_VPN_TCP
    val isSSTP: Boolean
        get() = this == SSTP
    val isAutomaticSSTP: Boolean
        get() = this == AUTOMATIC && AppState.getAutomaticProtocol().isSSTP
    val isWireguard: Boolean
        get() = this == WIREGUARD
    val isAutomaticWireGuard: Boolean
        get() = this == AUTOMATIC && AppState.getAutomaticProtocol().isWireguard
    val isAutomaticOpenVPN: Boolean
        get() = this == AUTOMATIC && AppState.getAutomaticProtocol().isOpenVPN
}
