/*
 * Decides whether the current Wi-Fi connection should trigger auto-connect, and answers simple
 * questions about the active network and Wi-Fi security. checkAutoConnectConditions first checks
 * the user, Wi-Fi and auto-connect gates, then finds the current network's WifiConfiguration by
 * one of two routes depending on API level. It turns that into a NetworkWrapper, preferring a
 * matching entry from the user's selected networks. Otherwise it derives the wrapper's security
 * flag with isSecureConfiguration and its option from the app's per-mode setting.
 */
package com.android.vpn.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.models.AutoConnectMode
import com.android.vpn.models.wrappers.NetworkWrapper
import com.android.vpn.services.NetworkSchedulerService
import java.util.BitSet

object AutoConnectUtil {
    /**
     * Returns true when the scan result's capability string mentions WPA, WPA2 or WEP anywhere, so
     * any such text is treated as secured.
     */
    fun isSecuredNetwork(wifi: ScanResult): Boolean {
        val capabilities = wifi.capabilities
        return (capabilities.contains("WPA2") ||
                capabilities.contains("WPA") ||
                capabilities.contains("WEP"))
    }

    /**
     * Any one of WPA_PSK, WPA_EAP or IEEE8021X in the key-management bits marks the configuration
     * secure; an empty BitSet yields false.
     */
    fun isSecureConfiguration(wifiConfiguration: WifiConfiguration): Boolean {
        if (wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK]) {
            return true
        }
        if (wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_EAP]) {
            return true
        }
        return wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.IEEE8021X]
    }

    /**
     * Returns null unless the user may connect, the active network is Wi-Fi and auto-connect is
     * on; also returns null, after requesting a fresh scan, when the current network cannot be
     * matched.
     */
    fun checkAutoConnectConditions(context: Context): NetworkWrapper? {
        val user = AppState.getUser()
        if (user.canConnect && isDeviceConnectedToWifi() && AppState.isAutoConnectEnabled()) {
            val mWifiManager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = mWifiManager.connectionInfo
            var connectWifi: WifiConfiguration? = null
            // Below API 29 the saved configuration is matched by networkId; from 29 on, a
            // configuration is built from the cached scan results instead.
            if (Build.VERSION.SDK_INT < 29) {
                for (config in mWifiManager.configuredNetworks) {
                    if (connectionInfo != null) {
                        if (connectionInfo.networkId == config.networkId) {
                            connectWifi = config
                            break
                        }
                    }
                }
            } else {
                // Configured networks are not available here, so a configuration is built
                // from the scan result that matches the current BSSID.
                val results = NetworkSchedulerService.getScanResults() ?: listOf()
                connectWifi = null
                // The loop does not break, so if several scan results share the BSSID the last one
                // wins.
                for (scanResult in results) {
                    if (scanResult.BSSID == connectionInfo.bssid) {
                        connectWifi = WifiConfiguration()
                        connectWifi.SSID = scanResult.SSID
                        // The synthetic networkId is the BSSID's hash, so the same access point
                        // always gets the same id across calls.
                        connectWifi.networkId = connectionInfo.bssid.hashCode()
                        val allowedKeys = BitSet(4)
                        // For a secured scan result the WPA_PSK bit makes isSecureConfiguration
                        // return true later; an unsecured one keeps an empty BitSet and reads as
                        // insecure.
                        if (isSecuredNetwork(scanResult)) {
                            allowedKeys.set(WifiConfiguration.KeyMgmt.NONE)
                            allowedKeys.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                        }
                        connectWifi.allowedKeyManagement = allowedKeys
                    }
                }
            }
            if (connectWifi != null) {
                // Strips one pair of surrounding quotes, e.g. "\"Home\"" becomes "Home"; the
                // length check leaves a bare pair of quotes unchanged.
                if (connectWifi.SSID.length > 2 && connectWifi.SSID.startsWith("\"")
                    && connectWifi.SSID.endsWith("\"")) {
                    connectWifi.SSID = connectWifi.SSID
                        .substring(1, connectWifi.SSID.length - 1)
                }
            } else {
                // No match yet, so a scan is started so that a later call can find the network in
                // fresh results.
                NetworkSchedulerService.scanWiFis()
                return null
            }
            val networkWrapper = NetworkWrapper(connectWifi.networkId, connectWifi.SSID)
            // A stored selected network equal to the new wrapper is returned as is, keeping the
            // user's saved settings instead of the defaults below.
            for (networkState in DataUtil.getSelectedNetworks()) {
                if (networkState == networkWrapper) {
                    return networkState
                }
            }
            val isSecure = isSecureConfiguration(connectWifi)
            networkWrapper.isEncrypted = isSecure
            // New networks get the app's default option for the secure or insecure Wi-Fi mode,
            // matching the detected encryption.
            networkWrapper.option = AppState.getAutoOption(
                if (isSecure) AutoConnectMode.SECURE_WIFI else AutoConnectMode.INSECURE_WIFI
            )
            return networkWrapper
        }
        return null
    }

    /**
     * True when the active network is connected or still connecting; a missing ConnectivityManager
     * or no active network gives false.
     */
    fun connectionAvailable(): Boolean {
        val cm = MyApplication.get()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = cm?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    fun isDeviceConnectedToWifi(): Boolean {
        val cm = MyApplication.get()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = cm?.activeNetworkInfo
        val isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting
        // Type 1 is ConnectivityManager.TYPE_WIFI, so only an active Wi-Fi network that is
        // connected or connecting counts.
        return isConnected && (networkInfo != null && networkInfo.type == 1)
    }
}
