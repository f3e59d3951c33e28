/*
 * Drives the connection rows of the settings tab through the shared sign-in and navigation
 * helpers, then checks both what AppState stores and what the rows' descriptions show. A list
 * screen is opened with openFromSettings, a row is tapped, and returnResult hands the result back
 * to the tab bar, in that order, so stored values are read only after the tab bar has received
 * them. The protocol case then taps the home toggle, grants the VPN consent and reads the protocol
 * extra of the VPN start requests that the app queued.
 */
package com.android.vpn.settings

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.DnsActivity
import com.android.vpn.activities.select.ProtocolListActivity
import com.android.vpn.activities.select.VPNTunnelInternetProtocolListActivity
import com.android.vpn.models.ProtocolType
import com.android.vpn.models.VPNTunnelInternetProtocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Protocol, port, IP version and DNS settings, kept in AppState and read on the next connect. */
class ConnectionSettingsTest : SignedInTest() {

    /**
     * Reads the description text inside a settings row, where each row shows its current value;
     * the port, IP version and DNS checks go through it.
     */
    private fun description(tabBar: android.app.Activity, rowId: Int) =
        tabBar.findViewById<View>(rowId).findViewById<TextView>(R.id.settings_field_description).text.toString()

    /** The home toggle, as the user taps it; returns the protocols of the VPN starts that it asked for. */
    private fun connectFromHome(tabBar: com.android.vpn.activities.TabBarActivity): List<String?> {
        tabBar.findViewById<View>(R.id.home_tab).performClick()
        idle()
        // Drains any service starts queued before the tap, so the list returned below holds only
        // the starts that this tap caused.
        vpnStarts()
        tabBar.findViewById<View>(R.id.toggle_protection_button).performClick()
        // The toggle first asks for the system's VPN consent, and the connect goes on only once
        // grantVpnConsent has answered it.
        waitFor { grantVpnConsent(tabBar) }
        var starts: List<String?> = emptyList()
        // Polls, with 8000 passed to waitFor as its limit, until at least one VPN start shows up;
        // if none does, the empty list is returned and the caller's assertion fails.
        waitFor(8000) { starts = vpnStarts(); starts.isNotEmpty() }
        return starts
    }

    @Test
    fun chosenProtocolIsUsedOnTheNextConnect() {
        val tabBar = openSettings(signIn())
        val (list, request) = openFromSettings(tabBar, R.id.connection_protocol_field)
        assertTrue(list is ProtocolListActivity)
        // Rows follow the order of ProtocolType's constants, so the enum ordinal picks the row;
        // the list finishes itself on the tap.
        clickRow(list, ProtocolType.OPEN_VPN_UDP.ordinal)
        assertTrue(list.isFinishing)
        returnResult(tabBar, request, list)

        assertEquals(ProtocolType.OPEN_VPN_UDP, AppState.getConnectionProtocol())
        // The start request carries the enum's name as its protocol extra, so exactly one start
        // with OPEN_VPN_UDP's name is expected.
        assertEquals(listOf(ProtocolType.OPEN_VPN_UDP.name), connectFromHome(tabBar))
    }

    @Test
    fun wireGuardWithoutTheFlagOpensTheUpgradeInstead() {
        // The free account lacks the WireGuard flag, so its choice is refused: the stored protocol
        // stays AUTOMATIC and the upgrade dialog is shown instead.
        val tabBar = openSettings(signIn("free-user", "free-pass-1"))
        val (list, request) = openFromSettings(tabBar, R.id.connection_protocol_field)
        clickRow(list, ProtocolType.WIREGUARD.ordinal)
        returnResult(tabBar, request, list)

        assertEquals(ProtocolType.AUTOMATIC, AppState.getConnectionProtocol())
        assertEquals(app.getString(R.string.Amazon_Upgrade_Msg), dialogMessage(latestDialog()))
    }

    @Test
    fun portDialogAndRandomPort() {
        val tabBar = openSettings(signIn())
        // After one tap on the checkbox, random ports are off, which lets the port row set a fixed
        // port.
        tabBar.findViewById<com.android.vpn.views.CheckboxField>(R.id.random_port).checkBox()!!.performClick()
        idle()
        assertFalse(AppState.isRandomPort())

        tabBar.findViewById<View>(R.id.port_field).performClick()
        idle()
        val dialog = latestDialog()
        val ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // OK stays disabled while the field is empty and is enabled once a value such as 3050 is
        // typed.
        assertFalse(ok.isEnabled)
        dialog.findViewById<EditText>(R.id.edit_text)!!.setText("3050")
        assertTrue(ok.isEnabled)
        ok.performClick()
        idle()
        // The port is stored as the typed string, and the row's description shows the same text.
        assertEquals("3050", AppState.getPort())
        assertEquals("3050", description(tabBar, R.id.port_field))
    }

    @Test
    fun ipVersionAndCustomDns() {
        val tabBar = openSettings(signIn())
        val (ipList, ipRequest) = openFromSettings(tabBar, R.id.internet_protocol_field)
        assertTrue(ipList is VPNTunnelInternetProtocolListActivity)
        clickRow(ipList, VPNTunnelInternetProtocol.IPv6_PREFERRED.ordinal)
        returnResult(tabBar, ipRequest, ipList)
        assertEquals(VPNTunnelInternetProtocol.IPv6_PREFERRED, AppState.getInternetProtocolType())
        // The row shows the option's readable label, not the enum's name.
        assertEquals("IPv6 preferred", description(tabBar, R.id.internet_protocol_field))

        val (dns, dnsRequest) = openFromSettings(tabBar, R.id.configure_dns)
        assertTrue(dns is DnsActivity)
        clickRow(dns, 1)                       // "Manual"
        assertTrue(AppState.useCustomDns())
        clickRow(dns, 3)                       // the add-server row that manual mode shows
        val add = latestDialog()
        val ok = add.getButton(DialogInterface.BUTTON_POSITIVE)
        add.findViewById<EditText>(R.id.edit_text)!!.setText("not-an-ip")
        assertFalse(ok.isEnabled)
        add.findViewById<EditText>(R.id.edit_text)!!.setText("9.9.9.9")
        ok.performClick()
        idle()
        // The server list holds just the one address that was added.
        assertEquals(listOf("9.9.9.9"), AppState.getDnsList())
        // The DNS screen is closed here before its result is handed back; the row then shows the
        // manual mode's label.
        dns.finish()
        returnResult(tabBar, dnsRequest, dns)
        assertEquals(app.getString(R.string.Common_Manual), description(tabBar, R.id.configure_dns))
    }
}
