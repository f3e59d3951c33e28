package com.android.vpn.viewmodels

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.VpnService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.VpnConnectActivity
import com.android.vpn.fragments.VpnConnectFragment
import com.android.vpn.models.ConnectionState
import com.android.vpn.services.VpnManagerService
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.SentryType
import com.android.vpn.vpn.VpnUtil
import io.sentry.SentryLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Companion LiveData fields are shared by every VpnViewModel instance, so any screen observing
 * status sees changes made through any other instance.
 */
class VpnViewModel : ViewModel() {
    companion object {
        /**
         * Const used as requestCode when start VPN activity.
         */
        const val PREPARE_VPN_SERVICE: Int = 1010

        /**
         * VPN connection status.
         */
        var status = VolatileLiveData<ConnectionState>()

        /**
         * VPN error message.
         */
        var vpnError = VolatileLiveData<String>()

        /**
         * A boolean variable used as an event to close all activities and continue to next task.
         */
        var closeAutoConnect = VolatileLiveData<Boolean>()

        /**
         * Value which identifies when Multihop setting has changed.
         */
        var multihopInvalidated = VolatileLiveData<Int>()

        /**
         * Value which identifies when DNS Filter setting has changed.
         */
        var dnsFilterInvalidated = VolatileLiveData<Int>()
    }

    /**
     * The method which connects to VPN Server.
     */
    fun connectVpn(retry: Int = 3) {
        status.value = ConnectionState.CONNECTING
        // A quick-connect server, when set, takes precedence over the saved server.
        val server = AppState.getQuickServer() ?: AppState.getServer()

        // If we have default server, and we don't know GEOIP data, wait for them and then continue.
        if (retry > 0 && server.isDefaultServer && AppState.getClosestServer() == null &&
            GeoIPViewModel.data.value == null
        ) {
            // With the default retry of 3, this waits at most about 6 seconds (3 × 2000 ms) for
            // GeoIP data. After that the service starts without it. The coroutine is tied to
            // viewModelScope, so clearing the ViewModel drops any pending retry.
            viewModelScope.launch(Dispatchers.IO) {
                delay(2000L) // 2 seconds
                // The recursive call writes status.value, so it is posted back to the main
                // dispatcher.
                withContext(Dispatchers.Main) {
                    connectVpn(retry - 1)
                }
            }
        } else {
            VpnManagerService.startVpnService(MyApplication.get())
        }
    }

    /**
     * The method which disconnects from VPN.
     */
    fun disconnectVpn() {
        status.value = ConnectionState.DISCONNECTING
        VpnManagerService.stopVpnService(MyApplication.get())
    }

    /**
     * The method uses connectActivity or connectFragment to prepare the VPN service,
     * asking the user for permission when it is needed.
     *
     * @param connectFragment it is used as parameter to call prepare VPN service.
     * @param connectActivity it is used as parameter to call prepare VPN service.
     */
    fun prepareVpn(
        connectFragment: VpnConnectFragment<*>? = null,
        connectActivity: VpnConnectActivity? = null
    ) {
        var i: Intent? = null
        try {
            // This method will only return a non-null Intent if the VPN Service has to be setup by the user.
            i = VpnService.prepare(connectActivity ?: connectFragment?.activity)
        } catch (e: Exception) {
            // This method may throw Exception, if the current VPN app is in lockdown mode.
            if (e is IllegalStateException) {
                // VPN app is in lockdown mode.
                if (connectActivity != null) {
                    val error = connectActivity.getString(
                        R.string.Message_VPNNotSupportedLockdown
                    )
                    connectActivity.showError(error)
                }

                if (connectFragment != null) {
                    val error =
                        connectFragment.getString(R.string.Message_VPNNotSupportedLockdown)
                    connectFragment.showError(error)
                }
            } else if (e is NullPointerException) {
                // Preparing failed, VPN is not supported.
                if (connectActivity != null) {
                    val error = connectActivity.getString(R.string.Message_VPNNotSupported)
                    connectActivity.showError(error)
                }

                if (connectFragment != null) {
                    val error = connectFragment.getString(R.string.Message_VPNNotSupported)
                    connectFragment.showError(error)
                }
            }
            // Any exception returns without calling onPrepared on either caller. Exception types
            // other than these two show no message at all.
            return
        }

        // A null intent means permission is already granted, so each non-null caller continues at
        // once.
        if (i == null) {
            connectFragment?.onPrepared()
            connectActivity?.onPrepared()
        } else {
            try {
                // Start the query
                connectFragment?.startActivityForResult(i, PREPARE_VPN_SERVICE)
                // The result comes back to the caller's onActivityResult with requestCode
                // PREPARE_VPN_SERVICE.
                connectActivity?.startActivityForResult(i, PREPARE_VPN_SERVICE)
            } catch (ane: ActivityNotFoundException) {
                // No activity can handle the VPN permission request.
                CustomSentryManager.reportEvent(
                    message = "VPN not supported",
                    level = SentryLevel.ERROR,
                    type = SentryType.GLOBAL,
                    t = ane
                )
                // Unlike the prepare failures above, which use showError, this path reports
                // through onVpnError.
                if (connectFragment != null) {
                    val error = connectFragment.getString(R.string.Message_VPNNotSupported)
                    connectFragment.onVpnError(error)
                }
                if (connectActivity != null) {
                    val error = connectActivity.getString(R.string.Message_VPNNotSupported)
                    connectActivity.onVpnError(error)
                }
            }
        }
    }

    /**
     * Start VpnManagerService.
     */
    fun startVpnManagerService() {
        // The action string "REGISTER_RECEIVER" is passed through to the service intent unchanged.
        VpnUtil.startServiceSafely(
            MyApplication.get(),
            VpnManagerService.getVpnManagerServiceIntent(
                MyApplication.get(),
                "REGISTER_RECEIVER"
            )
        )
    }
}
