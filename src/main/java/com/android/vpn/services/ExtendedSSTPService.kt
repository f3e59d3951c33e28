package com.android.vpn.services

import android.content.Intent
import android.os.Build
import com.android.vpn.vpn.VpnUtil
import com.hideme.sstplibrary.preference.OscPreference
import com.hideme.sstplibrary.preference.accessor.setStringPrefValue
import com.hideme.sstplibrary.service.SstpVpnService

/**
 * The SSTP engine service as the app runs it. SSTPServiceWrapper starts it with the connect action
 * (password in the extra SSTP_HOME_PASSWORD, all other settings in the preferences) or the
 * disconnect action, and follows the session through the preference SSTP_HOME_STATUS: "true" once
 * the session is up, "false" when it ended or failed.
 */
class ExtendedSSTPService : SstpVpnService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start from the background went through startForegroundService, which needs this soon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent?.getBooleanExtra("fromBackground", false) == true) {
            startForeground(3, VpnUtil.getNotification(this))
        }
        val action = intent?.action ?: return START_NOT_STICKY
        when {
            action.endsWith(ACTION_CONNECT_SUFFIX) -> {
                // Neither "true" nor "false", so that the outcome is a change that the wrapper hears
                // even when it repeats the last one
                setStringPrefValue(STATUS_CONNECTING, OscPreference.SSTP_HOME_STATUS, prefs)
                startSession(intent.getStringExtra(EXTRA_PASSWORD))
            }
            action.endsWith(ACTION_DISCONNECT_SUFFIX) -> stopSession()
        }
        return START_NOT_STICKY
    }

    override fun onSessionStateChanged(connected: Boolean) {
        setStringPrefValue(connected.toString(), OscPreference.SSTP_HOME_STATUS, prefs)
        if (!connected) {
            stopSelf()
        }
    }

    override fun onDestroy() {
        if (isSessionUp) {
            setStringPrefValue(false.toString(), OscPreference.SSTP_HOME_STATUS, prefs)
        }
        super.onDestroy()
    }

    companion object {
        /** The actions end with these; their prefix is the library's. */
        const val ACTION_CONNECT_SUFFIX = ".sstp.connect"
        const val ACTION_DISCONNECT_SUFFIX = ".sstp.disconnect"
        const val EXTRA_PASSWORD = "SSTP_HOME_PASSWORD"
        const val STATUS_CONNECTING = "connecting"
    }
}
