/*
 * Starts the VPN and retries a failed connection once, leaving the actual connect, disconnect and
 * error handling to whichever ReconnectListener is registered. startVpn checks VPN permission and
 * either schedules an immediate retry or opens the permission activity. onConnectionFailed and
 * onConnectionEstablished share the reconnecting flag, so the first failure schedules a retry
 * after 2500 ms and a second failure in a row reports an error.
 */
package com.android.vpn.vpn

import android.content.Context
import android.content.Intent
import android.net.VpnService

import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.WidgetVpnConnectActivity
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.UnknownError
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReconnectInteractor {

    /**
     * True only between a first failed connection and the next success or failure.
     */
    private var reconnecting = false

    interface ReconnectListener {
        fun retryConnection()
        fun disconnectVpn()
        fun onVpnError(requestError: RequestError?)
    }

    companion object {
        private var sharedInstance: ReconnectInteractor? = null
            get() {
                if (field == null) {
                    field = ReconnectInteractor()
                }
                return field
            }
        const val ERROR_FAILED_RECONNECT = "error_failed_reconnect"

        fun instance(): ReconnectInteractor {
            return sharedInstance!!
        }
    }

    var reconnectListener: ReconnectListener? = null




    fun startVpn(context: Context) {
        val prepareIntent = try {
            VpnService.prepare(context)
        } catch (exc: Exception) {
            // Any exception from prepare ends the call silently, so no retry or permission prompt
            // happens.
            return
        }
        // A null intent means permission is already granted.
        if (prepareIntent == null) {
            scheduleReconnect(0)
        } else {
            // VPN permission is still missing, so ask for it through the widget activity
            val prepareVPNIntent = Intent(MyApplication.get(), WidgetVpnConnectActivity::class.java)
            prepareVPNIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            MyApplication.get().startActivity(prepareVPNIntent)
        }
    }



    fun autoConnect(shouldAutoconnect: Boolean, isServiceConnected: Boolean) {
        if (shouldAutoconnect) {
            startVpn(MyApplication.get())
        } else {
            if (isServiceConnected) {
                AppLogger.i("Reconnect", "Auto connect: disconnect because conditions didn't match")
                VpnUtil.saveDisconnectEventTime()
                reconnectListener?.disconnectVpn()
            }
        }
    }



    /**
     * offset is in milliseconds, and the listener is read after the delay, so a listener cleared
     * meanwhile gets no call.
     */
    private fun scheduleReconnect(offset: Int) {
        AppScope.get().launch {
            delay(offset.toLong())
            reconnectListener?.retryConnection()
        }
    }

    fun onConnectionEstablished() {
        reconnecting = false
    }

    fun onConnectionFailed() {
        // Example: failure one sets the flag and retries in 2500 ms; if that retry fails, the
        // error is sent and the flag is cleared.
        if (reconnecting) {
            // Uses the localized message only while the application instance is still alive,
            // otherwise the constant key.
            reconnectListener?.onVpnError(UnknownError(if (MyApplication.weakSelf?.get() != null)
                MyApplication.get().getString(R.string.error_failed_reconnect) else ERROR_FAILED_RECONNECT))
            reconnecting = false
        } else {
            reconnecting = true
            scheduleReconnect(2500)
        }

    }
}
