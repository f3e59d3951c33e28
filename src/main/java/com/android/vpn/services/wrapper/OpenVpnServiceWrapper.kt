/*
 * Wraps the ics-openvpn service for the app: it builds a VpnProfile from a text template and app
 * settings, starts the service with that profile, and turns the library's status callbacks into
 * VpnListener events. One instance lives in the companion object, together with a shared status
 * receiver, a connected flag and the last mapped state. connect fetches network settings first and
 * then calls startVpnService whether that request succeeds or fails. startVpnService attaches the
 * listeners, creates the profile and starts ExtendedOpenVPNService. updateState drops repeated
 * states before notifying the listener, and disconnect clears the shared state and notifies the
 * listener after one second.
 */
package com.android.vpn.services.wrapper

import android.os.Build
import android.os.Handler
import android.content.Intent
import android.util.Base64
import android.util.Base64OutputStream
import android.widget.Toast

import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.HostnameIp
import com.android.vpn.onlineCheck.EndpointsManager
import com.android.vpn.receivers.OpenVPNStatusReceiver
import com.android.vpn.services.ExtendedOpenVPNService
import com.android.vpn.services.VpnListener
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.LogUtil
import com.android.vpn.utils.SentryType
import com.android.vpn.views.showCustomToast
import com.android.vpn.vpn.VpnConnectionState
import com.android.vpn.vpn.VpnUtil

import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus

import io.sentry.SentryLevel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class OpenVpnServiceWrapper : VpnServiceWrapper, VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * Cleared at the end of every updateState call, including skipped ones, so onConnected
     * receives true only when CONNECTED is the first state this instance handles, unless something
     * sets the flag back.
     */
    var notifyPending = true
    var listener: VpnListener? = null

    companion object {
        /**
         * Shared across all callers; a null connectionState means that nothing has been reported
         * since the last disconnect.
         */
        private var instance: OpenVpnServiceWrapper? = null
        private var statusReceiver: OpenVPNStatusReceiver? = null
        private var connected: Boolean = false
        private var connectionState: VpnConnectionState? = VpnConnectionState.DISCONNECTED

        fun getInstance(): OpenVpnServiceWrapper {
            if (instance == null) {
                instance = OpenVpnServiceWrapper()
            }

            return instance!!
        }

        /**
         * The listener is applied only when the instance is first created, so later calls keep the
         * first listener. The receiver is created once with Handler(), which takes the calling
         * thread's Looper, so the first call must run on a thread that has one.
         */
        fun getInstance(listener: VpnListener?): OpenVpnServiceWrapper {
            if (instance == null) {
                instance = OpenVpnServiceWrapper().apply {
                    this.listener = listener
                }
            }
            if(statusReceiver == null) {
                statusReceiver = OpenVPNStatusReceiver(Handler())
                statusReceiver?.let {
                    MyApplication.get().sendBroadcast(ExtendedOpenVPNService.getSendReceiverIntent(it))
                }
            }
            return instance!!
        }
    }

    fun buildConfig(openVpnHost: String, port: String): String {
        var openVpnConfig = Constants.OPENVPN_DEFAULT_TEMPLATE
        openVpnConfig =
            openVpnConfig.replace("%server%", openVpnHost).replace("%port%", port)
                .replace("%protocol%", AppState.getConnectionProtocol().openVpnProtocol)
        return openVpnConfig
    }

    /**
     * Returns null when the template fails to read or parse. Problems found by checkProfile are
     * only logged and do not stop the profile from being returned.
     */
    fun createProfile(username: String, password: String, openVpnHost: String): VpnProfile? {
        val cp = ConfigParser()
        var profile: VpnProfile? = null
        val port = pickPort()
        try {
            val configString = buildConfig(openVpnHost, port)
            cp.parseConfig(StringReader(configString))
            profile = cp.convertProfile()!!
            if (profile.checkProfile(MyApplication.get()) != de.blinkt.openvpn.R.string.no_error_found) {
                val error = MyApplication.get().getString(profile.checkProfile(MyApplication.get()))
                AppLogger.i("OpenVpnServiceWrapper", error)
            }
            profile.mName = Constants.VPN_PROFILE_NAME
            profile.mUsername = username
            profile.mPassword = password
            profile.mServerName = openVpnHost
            profile.mServerPort = port
            // Custom DNS overrides the server-pushed DNS only when the setting is on and the list
            // has entries.
            if (AppState.useCustomDns()) {
                val dnsList = AppState.getDnsList()
                if (dnsList.isNotEmpty()) {
                    profile.customDNS = dnsList
                    profile.mOverrideDNS = true
                }
            }

            // The blacklist is passed as a disallowed-apps list, so the listed apps bypass the
            // tunnel rather than being the only ones routed.
            if (AppState.getBlackList().isNotEmpty()) {
                profile.mAllowedAppsVpn = AppState.getBlackList()
                profile.mAllowedAppsVpnAreDisallowed = true
            }
            // Local LAN access is granted only on Android 10 (Q) or newer, even when the setting
            // is enabled.
            profile.mAllowLocalLAN =
                AppState.isLocalNetworkAllowed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        } catch (exception: IOException) {
            exception.printStackTrace()
            CustomSentryManager.reportEvent(
                message = "Vpn profile parse error",
                level = SentryLevel.ERROR,
                type = SentryType.GLOBAL,
                t = exception
            )
        } catch (exception: ConfigParser.ConfigParseError) {
            exception.printStackTrace()
            CustomSentryManager.reportEvent(
                message = "Vpn profile parse error",
                level = SentryLevel.ERROR,
                type = SentryType.GLOBAL,
                t = exception
            )
        }
        return profile
    }

    override fun bindService() {
        statusReceiver?.setStateListener(this)
        statusReceiver?.setByteCountListener(this)
    }

    /**
     * Keeps the saved port when it lies within [MIN_PORT, MAX_PORT] and random ports are off.
     * Otherwise it draws uniformly from that inclusive range: with bounds of, say, 1000 and 2000,
     * nextInt(1001) yields 0..1000, and adding 1000 gives 1000..2000.
     */
    fun pickPort(): String {
        val port = AppState.getPort().toInt()
        return if ((port >= AppState.getPort("MIN_PORT") && port <= AppState.getPort("MAX_PORT")) && !AppState.isRandomPort())
            "$port"
        else {
            val random =
                Random().nextInt(AppState.getPort("MAX_PORT") - AppState.getPort("MIN_PORT") + 1) + AppState.getPort(
                    "MIN_PORT"
                )
            random.toString()
        }
    }

    /**
     * The network-settings response is not read. With null data the host passed on is an empty
     * string.
     */
    override fun connect(username: String, password: String, data: HostnameIp?) {
        fetchNetworkSettings(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                startVpnService(username, password, data?.gatewayIp ?: "")
            }

            override fun onResponse(call: Call, response: Response) {
               startVpnService(username, password, data?.gatewayIp ?: "")
            }
        })
    }

    fun fetchNetworkSettings(callback: Callback) {
        EndpointsManager.instance.getNetworkSettings(callback)
    }

     /**
      * The listeners are detached and connectionState is set to null, so a DISCONNECTED update
      * that arrives afterwards is dropped by updateState rather than reported a second time.
      */
     override fun disconnect() {
        AppLogger.i("OpenVpnServiceWrapper","Disconnect OpenVpnService")
        MyApplication.get().sendBroadcast(ExtendedOpenVPNService.disconnectIntent)
        unbindService()
        connectionState = null
        connected = false
        DataUtil.resetVPNSessionTime()
        // Notify the listener after a one-second delay.
        AppScope.get().async(Dispatchers.Main) {
            delay(1000L)
            listener?.onDisconnected()
        }
    }

    /**
     * Every level not listed here maps to DISCONNECTED, and DISCONNECTING is never returned.
     */
    fun mapConnectionStatus(level: ConnectionStatus): VpnConnectionState {
        return when (level) {
            ConnectionStatus.LEVEL_START,
            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
            ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED -> VpnConnectionState.CONNECTING
            ConnectionStatus.LEVEL_CONNECTED -> VpnConnectionState.CONNECTED
            ConnectionStatus.LEVEL_AUTH_FAILED -> VpnConnectionState.AUTH_FAILED
            else -> VpnConnectionState.DISCONNECTED
        }
    }

    /**
     * Listeners are attached before the service starts so that its first state updates reach
     * updateState.
     */
    fun startVpnService(
        username: String,
        password: String,
        openVpnHost: String,
    ) {
        AppLogger.i("OpenVpnServiceWrapper","Connect OpenVpnService with $openVpnHost")
        bindService()
        val profile = createProfile(username, password, openVpnHost)
        // When there is no profile, the code tears down through disconnect and shows the failure
        // toast on the main thread.
        if (profile == null) {
            disconnect()
            AppScope.get().launch(Dispatchers.Main) {
                MyApplication.get().showCustomToast(
                    MyApplication.get().getString(R.string.Message_CouldntConnect),
                    Toast.LENGTH_LONG,
                )
            }
            return
        }
        // The service looks up the profile by UUID and version, so the profile must be registered
        // as the temporary profile before the start intent is sent.
        ProfileManager.setTemporaryProfile(MyApplication.get(), profile)
        // The statusReceiver must already exist, created by getInstance(listener) or
        // registerReceiver; otherwise the non-null assertion throws.
        val startVpnIntent = ExtendedOpenVPNService.getStartServiceIntent(
            MyApplication.get(),
            profile.uuidString,
            profile.mVersion,
            statusReceiver!!
        )
        VpnUtil.startServiceSafely(MyApplication.get(), startVpnIntent)
    }

    /**
     * Streams the whole log file through a Base64 encoder with NO_WRAP and returns the encoded
     * text as a single line. It throws if the log file does not exist.
     */
    override fun getVpnLogContent(): String {
        return File(MyApplication.get().filesDir, "OpenVpn.log").inputStream().let {
            val buffer = ByteArray(1024)
            var length: Int
            val byteArrayOutputStream = ByteArrayOutputStream()
            val base64OutputStream = Base64OutputStream(byteArrayOutputStream, Base64.NO_WRAP)
            // read returns -1 at end of file, and each pass writes only the bytes actually read
            // into the buffer.
            while (it.read(buffer).also { bytes -> length = bytes } >= 0) {
                base64OutputStream.write(buffer, 0, length)
            }
            base64OutputStream.flush()
            // Closing finishes the encoder, which writes the last partial group and its padding,
            // so the bytes are collected only after this step.
            base64OutputStream.close()
            val content = byteArrayOutputStream.toByteArray().toString(Charsets.UTF_8)
            it.close()
            content
        }
    }

    override fun setConnectedVPN(uuid: String) {
    }

    override fun isConnected(): Boolean {
        return connected
    }

    /**
     * Unlike getInstance, this hands the receiver to the service through a start intent with the
     * SEND_RECEIVER action instead of a broadcast, and it also attaches this object's listeners.
     */
    fun registerReceiver() {
        if (statusReceiver == null) statusReceiver = OpenVPNStatusReceiver(Handler())
        bindService()
        Intent(MyApplication.get(), ExtendedOpenVPNService::class.java).apply {
            this.action = "SEND_RECEIVER"
            this.putExtra("STATUS_RECEIVER", statusReceiver)
            VpnUtil.startServiceSafely(MyApplication.get(), this)
        }
    }

    /**
     * Only the listeners are removed; the shared receiver object is kept so that it can be reused
     * on the next bind.
     */
    override fun unbindService() {
        statusReceiver?.removeStateListener()
        statusReceiver?.removeByteCountListener()
    }

    /**
     * Called by ics-openvpn library to notify the app that the current tunnel byte counts have changed.
     */
    override fun updateByteCount(bytesIn: Long, bytesOut: Long, diffIn: Long, diffOut: Long) {
        // Formats the totals and the halved interval differences. The result only goes to the
        // debug log.
        val byteIn = String.format(
            MyApplication.get().getString(de.blinkt.openvpn.R.string.statusline_bytecount),
            OpenVPNService.humanReadableByteCount(
                bytesIn, false, MyApplication.get().resources
            ),
            OpenVPNService.humanReadableByteCount(
                diffIn / 2, true, MyApplication.get().resources
            ),
            OpenVPNService.humanReadableByteCount(
                bytesOut, false, MyApplication.get().resources
            ),
            OpenVPNService.humanReadableByteCount(
                diffOut / 2, true, MyApplication.get().resources
            )
        )
        LogUtil.d("OpenVpn ByteCount: $byteIn")
    }

    /**
     * Called by the ics-openvpn library to notify the application of a state change in the VPN service.
     */
    override fun updateState(
        state: String,
        logmessage: String,
        localizedResId: Int,
        level: ConnectionStatus,
        intent: Intent
    ) {
        val stateMessage: String = MyApplication.get().getString(localizedResId)
        AppLogger.i(
            "OpenVpnServiceWrapper","Level: " + level.name + " State: " + state + " Status: " + stateMessage + " Message: " + logmessage
        )
        // A state equal to the last one is skipped, for example a second CONNECTING. A
        // DISCONNECTED that follows a reset to null is also skipped, so listeners see each
        // transition once.
        val newState = mapConnectionStatus(level)

        if ((connectionState == null && newState == VpnConnectionState.DISCONNECTED) || newState == connectionState) {
            notifyPending = false
            return
        }
        connectionState = newState

        when (connectionState) {
            VpnConnectionState.CONNECTED -> {
                connected = true
                listener?.onConnected(notifyPending)
            }
            VpnConnectionState.CONNECTING -> {
                // The connected flag becomes true already while connecting, so isConnected reports
                // true during the handshake, and the session timer starts here.
                connected = true
                DataUtil.startVPNSessionTime()
                listener?.onConnecting()
            }
            VpnConnectionState.DISCONNECTED -> {
                // The state is reset to null rather than stored as DISCONNECTED, which lets the
                // null check above drop the disconnect that follows.
                connectionState = null
                connected = false
                DataUtil.resetVPNSessionTime()
                listener?.onDisconnected()
            }
            VpnConnectionState.AUTH_FAILED -> {
                // AUTH_FAILED stays stored as the current state, so repeated auth-failure updates
                // are skipped until the state changes.
                connected = false
                listener?.onAuthError(
                    MyApplication.get().getString(R.string.Message_VPNAuthFailedError)
                )
            }
            null, VpnConnectionState.DISCONNECTING -> {}
        }

        notifyPending = false
    }
}
