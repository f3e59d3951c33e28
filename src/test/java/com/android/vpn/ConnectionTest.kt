package com.android.vpn

import com.android.vpn.models.ConnectionState.CONNECTED
import com.android.vpn.models.ConnectionState.CONNECTING
import com.android.vpn.models.ConnectionState.DISCONNECTED
import com.android.vpn.models.ConnectionState.DISCONNECTING
import com.android.vpn.models.ProtocolType
import com.android.vpn.vpn.VpnHost
import org.junit.Assert.assertEquals
import org.junit.Test

/** J9: the home toggle connects and disconnects with each protocol's engine. */
class ConnectionTest : VpnHost() {

    private fun connectAndDisconnect(protocol: ProtocolType) {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.save(protocol)
        tapToggle(tabBar)
        await { MyApplication.isVpnConnected }
        println("$protocol states: $states title " + statusTitle(tabBar))
        assertEquals(listOf(CONNECTING, CONNECTED), stateChanges())
        assertEquals(tabBar.getString(R.string.Common_Protected), statusTitle(tabBar))

        tapToggle(tabBar)
        await { statusTitle(tabBar) == tabBar.getString(R.string.Common_TapToConnect) }
        println("$protocol states: $states title " + statusTitle(tabBar))
        assertEquals(listOf(CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED), stateChanges())
        assertEquals(false, MyApplication.isVpnConnected)
    }

    @Test
    fun ikev2() = connectAndDisconnect(ProtocolType.IKEV2)

    @Test
    fun openVpn() = connectAndDisconnect(ProtocolType.OPEN_VPN_UDP)

    @Test
    fun wireGuard() = connectAndDisconnect(ProtocolType.WIREGUARD)

    @Test
    fun sstp() = connectAndDisconnect(ProtocolType.SSTP)
}
