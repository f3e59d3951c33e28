/*
 * Runs an SSTP VPN session by writing connection settings into the app's default shared
 * preferences and then sending connect or disconnect intents to ExtendedSSTPService. The service
 * reports back through the SSTP_HOME_STATUS preference. A change listener on those same
 * preferences turns that value into VpnListener callbacks and into the connected flag on
 * ConnectionViewModel. One shared instance is built by getInstance, which must run before connect,
 * disconnect or isConnected, because prefs is assigned only there. connectionState is the local
 * view of the session: requests move it to CONNECTING or DISCONNECTING, and the status listener
 * moves it to CONNECTED or DISCONNECTED.
 */
package com.android.vpn.services.wrapper

import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64
import android.util.Base64OutputStream
import androidx.preference.PreferenceManager
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.models.HostnameIp
import com.android.vpn.services.ExtendedSSTPService
import com.android.vpn.services.VpnListener
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.ConnectionViewModel
import com.android.vpn.vpn.VpnConnectionState
import com.android.vpn.vpn.VpnUtil
import com.hideme.sstplibrary.preference.OscPreference
import com.hideme.sstplibrary.preference.accessor.getStringPrefValue
import com.hideme.sstplibrary.preference.accessor.setBooleanPrefValue
import com.hideme.sstplibrary.preference.accessor.setIntPrefValue
import com.hideme.sstplibrary.preference.accessor.setSetPrefValue
import com.hideme.sstplibrary.preference.accessor.setStringPrefValue
import com.hideme.sstplibrary.service.SstpVpnService
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset

/**
 * [SSTPServiceWrapper] wraps the [ExtendedSSTPService] and is a singleton instance.
 */

class SSTPServiceWrapper(var listener: VpnListener? = null): VpnServiceWrapper {

    /**
     * Only the SSTP_HOME_STATUS key is handled, and status values other than "true" or "false"
     * change nothing. onConnected fires only on the move into CONNECTED, so repeated "true" writes
     * do not repeat it, but onDisconnected fires on every "false".
     */
    val statusListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "SSTP_HOME_STATUS") {
            val status = getStringPrefValue(OscPreference.SSTP_HOME_STATUS, prefs)
            if (status == "true") {
                ConnectionViewModel.connected.value = true
                if (connectionState != VpnConnectionState.CONNECTED) {
                    listener?.onConnected()
                }
                connectionState = VpnConnectionState.CONNECTED
            } else if (status == "false") {
                // When the status turns false while the state is, for example, CONNECTING or
                // CONNECTED, the session timer is reset and a disconnect intent is sent.
                // disconnect sets DISCONNECTING, which the next assignment replaces with
                // DISCONNECTED.
                if (connectionState != VpnConnectionState.DISCONNECTED) {
                    DataUtil.resetVPNSessionTime()
                    disconnect()
                }
                connectionState = VpnConnectionState.DISCONNECTED
                listener?.onDisconnected()
            }
        }
    }
    /**
     * Stays null until the first connect, disconnect or status change.
     */
    private var connectionState: VpnConnectionState? = null
    /**
     * Reading this before getInstance has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    /**
     * Every preference is written before the intent is sent, so the service starts with the
     * settings for this attempt. The method returns at once, and the result arrives later through
     * statusListener.
     */
    override fun connect(username: String?, password: String?, hostnameIp: HostnameIp?) {
        DataUtil.resetVPNSessionTime()
        connectionState = VpnConnectionState.CONNECTING
        listener?.onConnecting()
        DataUtil.startVPNSessionTime()
        if (AppState.useCustomDns()) {
            val dnsList = AppState.getDnsList()
            if (dnsList.isNotEmpty()) {
                setBooleanPrefValue(true, OscPreference.SSTP_DNS_DO_USE_CUSTOM_SERVER, prefs)
                setStringPrefValue(dnsList.joinToString(","), OscPreference.SSTP_DNS_CUSTOM_ADDRESS, prefs)
            } else {
                setStringPrefValue("", OscPreference.SSTP_DNS_CUSTOM_ADDRESS, prefs)
                setBooleanPrefValue(false, OscPreference.SSTP_DNS_DO_USE_CUSTOM_SERVER, prefs)
            }
        } else {
            setStringPrefValue("", OscPreference.SSTP_DNS_CUSTOM_ADDRESS, prefs)
            setBooleanPrefValue(false, OscPreference.SSTP_DNS_DO_USE_CUSTOM_SERVER, prefs)
        }
        val blackList = AppState.getBlackList()
        // The app-based rule is on only for a non-empty blacklist, but the set is written to the
        // allowed-apps key in both cases.
        setBooleanPrefValue(blackList.isNotEmpty(), OscPreference.SSTP_ROUTE_DO_ENABLE_APP_BASED_RULE, prefs)
        setSetPrefValue(blackList, OscPreference.SSTP_ROUTE_ALLOWED_APPS, prefs)
        setIntPrefValue(1392, OscPreference.SSTP_PPP_MRU, prefs)
        setIntPrefValue(1392, OscPreference.SSTP_PPP_MTU, prefs)
        setBooleanPrefValue(true, OscPreference.SSTP_PPP_IPv6_ENABLED, prefs)
        setBooleanPrefValue(true, OscPreference.SSTP_SSL_DO_VERIFY, prefs)
        // Private addresses go through the tunnel only when local network access is not allowed.
        setBooleanPrefValue(!AppState.isLocalNetworkAllowed(), OscPreference.SSTP_ROUTE_DO_ROUTE_PRIVATE_ADDRESSES, prefs)
        setStringPrefValue(username ?: "", OscPreference.SSTP_HOME_USERNAME, prefs)
        setStringPrefValue(hostnameIp?.hostname ?: "", OscPreference.SSTP_HOME_HOSTNAME, prefs)

        val intent = Intent(MyApplication.get(), ExtendedSSTPService::class.java)
            .setAction("hideme.sstp.connect")
        // The password travels in the intent extra and is not written to the preferences here.
        intent.putExtra("SSTP_HOME_PASSWORD", password)
        VpnUtil.startServiceSafely(MyApplication.get(), intent)
    }

    /**
     * DISCONNECTED is not set here; that happens only when the service writes "false" to the
     * status.
     */
    override fun disconnect() {
        connectionState = VpnConnectionState.DISCONNECTING
        listener?.onDisconnecting()
        val intent = Intent(MyApplication.get(), ExtendedSSTPService::class.java)
            .setAction("hideme.sstp.disconnect")
        VpnUtil.startServiceSafely(MyApplication.get(), intent)
    }
    override fun bindService() {
    }
    /**
     * Reads the whole log file into memory and returns it as Base64 with no line breaks. A missing
     * file throws IOException from the FileInputStream constructor.
     */
    @Throws(IOException::class)
    override fun getVpnLogContent(): String {
        val logFile = File(MyApplication.get().filesDir, SstpVpnService.LOG_FILE)
        val fis = FileInputStream(logFile)
        val bos = ByteArrayOutputStream()
        val b64os = Base64OutputStream(bos, Base64.NO_WRAP)
        val buffer = ByteArray(1024)
        var len = fis.read(buffer)
        while (len >= 0) {
            b64os.write(buffer, 0, len)
            len = fis.read(buffer)
        }
        b64os.flush()
        // Closing the encoder writes the last partial group and its padding, so this must happen
        // before bos is read.
        b64os.close()
        val result = bos.toByteArray()
        // Base64 output is plain ASCII, so decoding it as UTF-8 keeps every character unchanged.
        val log = String(result, Charset.forName("UTF-8"))
        fis.close()
        return log
    }

    override fun unbindService() {
    }
    /**
     * Reads the stored status instead of connectionState, so it gives the service's last written
     * value even for a newly created instance.
     */
    override fun isConnected(): Boolean {
        return getStringPrefValue(OscPreference.SSTP_HOME_STATUS, prefs) == "true"
    }
    companion object {
        // this field holds reference to the singleton instance of this wrapper class
        private var sharedInstance: SSTPServiceWrapper? = null

        /**
         * @param listener wrapper class listener
         *
         * This function sets and returns singleton instance of this wrapper class.
         */
        fun getInstance(listener: VpnListener): SSTPServiceWrapper? {
            // Unregistering first keeps the same listener object from being registered twice. A
            // status that is already stored fires no change event, so a stored "true" is reported
            // straight to the listener. Later calls only swap the listener.
            if (sharedInstance == null) {
                sharedInstance = SSTPServiceWrapper(listener)
                sharedInstance?.prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.get())
                sharedInstance?.prefs?.unregisterOnSharedPreferenceChangeListener(sharedInstance!!.statusListener)
                sharedInstance?.prefs?.registerOnSharedPreferenceChangeListener(sharedInstance!!.statusListener)
                if (sharedInstance?.isConnected() == true) {
                    listener.onConnected()
                }
            } else {
                sharedInstance?.listener = listener
            }
            return sharedInstance
        }

        /**
         * This function returns singleton instance of this wrapper class.
         */
        fun getInstance(): SSTPServiceWrapper {
            // Builds the instance the same way but without a listener, and later calls keep
            // whatever listener is already set.
            if (sharedInstance == null) {
                sharedInstance = SSTPServiceWrapper()
                sharedInstance?.prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.get())
                sharedInstance?.prefs?.unregisterOnSharedPreferenceChangeListener(sharedInstance!!.statusListener)
                sharedInstance?.prefs?.registerOnSharedPreferenceChangeListener(sharedInstance!!.statusListener)
            }
            return sharedInstance!!
        }
    }
}
