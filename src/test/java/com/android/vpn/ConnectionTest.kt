package com.android.vpn

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.android.vpn.models.ConnectionState.CONNECTED
import com.android.vpn.models.ConnectionState.CONNECTING
import com.android.vpn.models.ConnectionState.DISCONNECTED
import com.android.vpn.models.ConnectionState.DISCONNECTING
import com.android.vpn.models.ProtocolType
import com.android.vpn.models.VPNTunnelInternetProtocol
import com.android.vpn.services.VpnManagerService
import com.android.vpn.vpn.VpnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import stubs.api.ApiServer
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

/** The home toggle connects and disconnects with each protocol's engine. */
class ConnectionTest : VpnHost() {

    /** Returns the tab bar, disconnected again. */
    private fun connectAndDisconnect(protocol: ProtocolType): Activity {
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.save(protocol)
        tapToggle(tabBar)
        await { MyApplication.isVpnConnected }
        assertEquals(listOf(CONNECTING, CONNECTED), stateChanges())
        assertEquals(tabBar.getString(R.string.Common_Protected), statusTitle(tabBar))

        tapToggle(tabBar)
        await { statusTitle(tabBar) == tabBar.getString(R.string.Common_TapToConnect) }
        assertEquals(listOf(CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED), stateChanges())
        assertEquals(false, MyApplication.isVpnConnected)
        return tabBar
    }

    @Test
    fun ikev2() { connectAndDisconnect(ProtocolType.IKEV2) }

    @Test
    fun openVpn() { connectAndDisconnect(ProtocolType.OPEN_VPN_UDP) }

    @Test
    fun wireGuard() { connectAndDisconnect(ProtocolType.WIREGUARD) }

    @Test
    fun sstp() { connectAndDisconnect(ProtocolType.SSTP) }

    @Test
    fun automatic() { connectAndDisconnect(ProtocolType.AUTOMATIC) }

    /**
     * A WireGuard tunnel is up and the screen comes on: the WireGuard backend's screen receiver
     * probes the probe host; a refused probe leaves the tunnel alone, an answered one starts the
     * reconnect service, which ends connected.
     */
    @Test
    fun wireGuardScreenOnProbesAndReconnects() {
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.save(ProtocolType.WIREGUARD)
        tapToggle(tabBar)
        assertTrue(await { MyApplication.isVpnConnected })
        val app = shadowOf(tabBar.application)
        fun reconnectStarted() = waitFor(3000) { app.allStartedServices.any { it.action == VpnManagerService.RECONNECT_WIREGUARD } }

        tabBar.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        assertFalse(reconnectStarted())
        ServerSocket(8443, 1, InetAddress.getByName("127.0.0.1")).use {
            states.clear()
            tabBar.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
            assertTrue(reconnectStarted())
        }
        assertTrue(await { DISCONNECTED in states && states.last() == CONNECTED })
        await(1000) { false }
        assertTrue(MyApplication.isVpnConnected)
        assertEquals(CONNECTED, states.last())
    }

    /** IPv6 only, set after the server was resolved once: IKEv2 is refused with its message, as on the first resolve. */
    @Test
    fun ipVersionHoldsForAResolvedServer() {
        val tabBar = connectAndDisconnect(ProtocolType.IKEV2)
        AppState.save(VPNTunnelInternetProtocol.IPv6_ONLY)
        states.clear()
        tapToggle(tabBar)
        val message = tabBar.getString(R.string.UI_settingsForm_General_ServerIPVersion_IKEv2)
        assertTrue(await { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.custom_toast_text)?.text?.toString() == message })
        assertFalse(MyApplication.isVpnConnected)
        assertFalse(CONNECTED in states)
    }

    /** VPN credentials that the engine refuses: one retry, then the error is shown and the VPN stays off. */
    @Test
    fun authFailureIsShown() {
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.save(ProtocolType.IKEV2)
        AppState.saveUserData("premium-user", "")
        tapToggle(tabBar)
        val message = tabBar.getString(R.string.error_failed_reconnect)
        assertTrue(await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message })
        assertFalse(MyApplication.isVpnConnected)
        assertEquals(DISCONNECTED, states.last())
    }

    /** 401 on the gateway's connect: the stale access token is dropped, a new one bought, and the tunnel comes up. */
    @Test
    fun wireGuardStaleTokenIsRenewed() {
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.save(ProtocolType.WIREGUARD)
        AppState.saveAccessToken("stale-token")
        tapToggle(tabBar)
        assertTrue(await { MyApplication.isVpnConnected })
        assertNotEquals("stale-token", AppState.getAccessToken())
        assertNotNull(AppState.getAccessToken())
    }

    /** 410 (WireGuard withdrawn) ends the attempt disconnected; 403 (credentials refused) logs the user out. */
    @Test
    fun wireGuardGatewayRefusals() {
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.save(ProtocolType.WIREGUARD)
        val account = ApiServer.backend().account("premium-user")
        account.flags.remove("canUseWireGuard")
        tapToggle(tabBar)
        assertTrue(await { states.lastOrNull() == DISCONNECTED })
        assertFalse(MyApplication.isVpnConnected)
        assertTrue(AppState.getToken().isNotEmpty())

        account.flags.add("canUseWireGuard")
        account.password = "changed-elsewhere"
        AppState.saveAccessToken(null)
        states.clear()
        tapToggle(tabBar)
        assertTrue(await { AppState.getToken().isEmpty() })
        assertFalse(MyApplication.isVpnConnected)
    }
}
