/*
 * Drives auto-connect from end to end: each test logs in, sets the auto-connect or kill-switch
 * preference in AppState, reports a network of one transport with join, and then polls
 * MyApplication.isVpnConnected with await. For Wi-Fi, onWifi first sets up the network through the
 * Wi-Fi shadows, and the test then follows the notification the app posts into its answer dialog.
 * Any test that expects a connect calls ShadowVpnService.setPrepareResult(null) before its join.
 */
package com.android.vpn

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.View
import android.widget.CheckBox
import com.android.vpn.activities.WidgetVpnConnectActivity
import com.android.vpn.models.AutoConnectMode
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.utils.DataUtil
import com.android.vpn.vpn.VpnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.shadows.ShadowWifiInfo
import org.strongswan.android.logic.VpnStateService

/** Auto-connect acts on the network the device joins, by the option for its kind or for that network. */
class AutoConnectTest : VpnHost() {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The device is on the Wi-Fi network [ssid], which the last scan found with [capabilities]. */
    private fun onWifi(ssid: String, bssid: String, capabilities: String) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = app.getSystemService(WifiManager::class.java)
        // The connection info and the scan result get the same bssid, so the two describe one
        // network.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID(bssid) })
        shadowOf(wifi).setScanResults(listOf(ShadowScanResult.newInstance(ssid, bssid, capabilities, -50, 2412)))
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }

    @Test
    fun mobileNetworkSetToProtectConnects() {
        login("premium-user", "premium-pass-1")
        // The mobile option is stored by its ordinal, and auto-connect must be on for joining a
        // cellular network to connect.
        AppState.setAutoConnect(true)
        AppState.save(AutoConnectMode.MOBILE, AutoConnectOption.PROTECT.ordinal)
        // With a null prepare result the shadow treats VPN consent as already given, so no consent
        // screen blocks the connect.
        ShadowVpnService.setPrepareResult(null)
        join(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertTrue(await { MyApplication.isVpnConnected })
    }

    /** An open Wi-Fi asks (the default); "remember" keeps the answer for that network, which then connects unasked. */
    @Test
    fun openWifiAsksAndTheRememberedAnswerIsUsedNextTime() {
        login("premium-user", "premium-pass-1")
        AppState.setAutoConnect(true)
        // "[ESS]" carries no security flags, so this scan result is an open network.
        onWifi("Cafe", "02:00:00:00:00:01", "[ESS]")
        join(NetworkCapabilities.TRANSPORT_WIFI)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The alert is posted asynchronously, so the test waits for notification 101 before
        // reading its title.
        assertTrue(await { notifications.getNotification(101) != null })
        val alert = notifications.getNotification(101)
        assertEquals("Cafe", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertFalse(MyApplication.isVpnConnected)

        // The tap on the notification is simulated by launching the intent saved in its content
        // PendingIntent.
        val screen = launch(shadowOf(alert.contentIntent).savedIntent).get()
        val dialog = ShadowDialog.getLatestDialog()
        // Remember is ticked before protect is pressed, so PROTECT is stored for "Cafe" and the
        // screen goes on to start the widget connect activity.
        dialog.findViewById<CheckBox>(R.id.remember_checkbox).isChecked = true
        dialog.findViewById<View>(R.id.protect_button).performClick()
        assertEquals(AutoConnectOption.PROTECT, DataUtil.getSelectedNetworks().single { it.ssid == "Cafe" }.option)
        assertEquals(WidgetVpnConnectActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        ShadowVpnService.setPrepareResult(null)
        // This second join of the same network is expected to connect on the stored answer, with
        // no prompt in between.
        join(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(await { MyApplication.isVpnConnected })
    }

    /** With the kill switch on, a tunnel that dropped comes back when the system reports a network. */
    @Test
    fun killSwitchReconnectsADroppedTunnel() {
        val tabBar = login("premium-user", "premium-pass-1")
        AppState.setKillSwitch(true)
        tapToggle(tabBar)
        assertTrue(await { MyApplication.isVpnConnected })
        // Stopping the engine through the running VpnStateService stands for a tunnel that dropped
        // on its own.
        running(VpnStateService::class.java).disconnect()
        assertTrue(await { !MyApplication.isVpnConnected })

        // Only a network report follows and no toggle is tapped, so the reconnect has to come from
        // the kill switch.
        join(NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(await { MyApplication.isVpnConnected })
    }
}
