// Stand-in for the SSTP client library (in the package that the app imports), a VPN engine being a
// device: it takes the settings that the app writes to the preferences and moves through the states
// that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the members the
// app calls, plus what the engine reads.
package com.hideme.sstplibrary.service

import android.content.SharedPreferences
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import androidx.preference.PreferenceManager
import com.hideme.sstplibrary.client.control.VpnStatus
import com.hideme.sstplibrary.preference.OscPreference
import com.hideme.sstplibrary.preference.accessor.getBooleanPrefValue
import com.hideme.sstplibrary.preference.accessor.getIntPrefValue
import com.hideme.sstplibrary.preference.accessor.getStringPrefValue

/**
 * The engine service. A subclass starts a session with startSession(password), which reads the
 * server, user and PPP/DNS settings from the preferences, and ends it with stopSession(). The
 * outcome reaches onSessionStateChanged on the main looper.
 */
open class SstpVpnService : VpnService() {

    private val handler = Handler(Looper.getMainLooper())

    // Raised by every start and stop, so the result of a superseded request is dropped
    private var run = 0

    var isSessionUp = false
        private set

    protected val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(this)

    protected fun startSession(password: String?) {
        val myRun = ++run
        handler.post {
            if (myRun != run) return@post
            val error = checkSettings(password)
            if (error != null) {
                VpnStatus.log("Connect failed: $error")
                isSessionUp = false
                onSessionStateChanged(false)
            } else {
                VpnStatus.log("Connected to ${getStringPrefValue(OscPreference.SSTP_HOME_HOSTNAME, prefs)}" +
                        " as ${getStringPrefValue(OscPreference.SSTP_HOME_USERNAME, prefs)}")
                isSessionUp = true
                onSessionStateChanged(true)
            }
        }
    }

    protected fun stopSession() {
        val myRun = ++run
        handler.post {
            if (myRun != run) return@post
            if (isSessionUp) VpnStatus.log("Disconnected")
            isSessionUp = false
            onSessionStateChanged(false)
        }
    }

    /**
     * @param connected true once a session is up; false when it ended or could not start
     */
    protected open fun onSessionStateChanged(connected: Boolean) {
    }

    /**
     * @return why a session with these settings cannot start, or null
     */
    private fun checkSettings(password: String?): String? {
        if (VpnService.prepare(this) != null) return "VPN permission not granted"
        if (getStringPrefValue(OscPreference.SSTP_HOME_HOSTNAME, prefs).isEmpty()) return "No server"
        if (getStringPrefValue(OscPreference.SSTP_HOME_USERNAME, prefs).isEmpty() || password.isNullOrEmpty()) {
            return "Authentication failed: no username or password"
        }
        val mru = getIntPrefValue(OscPreference.SSTP_PPP_MRU, prefs)
        val mtu = getIntPrefValue(OscPreference.SSTP_PPP_MTU, prefs)
        if (mru !in MIN_PPP_UNIT..MAX_PPP_UNIT || mtu !in MIN_PPP_UNIT..MAX_PPP_UNIT) {
            return "Invalid PPP MRU/MTU $mru/$mtu"
        }
        if (getBooleanPrefValue(OscPreference.SSTP_DNS_DO_USE_CUSTOM_SERVER, prefs)) {
            val servers = getStringPrefValue(OscPreference.SSTP_DNS_CUSTOM_ADDRESS, prefs)
                .split(",").map { it.trim() }.filter { it.isNotEmpty() }
            if (servers.isEmpty()) return "No custom DNS server"
            servers.firstOrNull { !isIpLiteral(it) }?.let { return "Invalid DNS server $it" }
        }
        return null
    }

    private fun isIpLiteral(address: String): Boolean {
        if (IPV4.matches(address)) return address.split(".").all { it.toInt() <= 255 }
        return address.contains(":") && IPV6_CHARS.matches(address)
    }

    override fun onRevoke() {
        stopSession()
    }

    companion object {
        /** The log file's name in the folder given to VpnStatus.initLogFile (the app's filesDir). */
        const val LOG_FILE = "sstp.log"

        private const val MIN_PPP_UNIT = 576
        private const val MAX_PPP_UNIT = 1500
        private val IPV4 = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")
        private val IPV6_CHARS = Regex("^[0-9A-Fa-f:.]+$")
    }
}
