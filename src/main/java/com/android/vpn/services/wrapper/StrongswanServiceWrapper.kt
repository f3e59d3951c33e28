/*
 * Wraps the strongSwan VpnStateService behind the app's VpnServiceWrapper interface. It binds to
 * the service, builds an IKEv2 profile from app settings, starts and stops the connection, and
 * turns the service's state callbacks into VpnListener calls. The service reference, profile,
 * instance and bound flag live in the companion object, so every caller shares one binding and one
 * wrapper, whose listener getInstance can replace. connect stores the profile before binding; if
 * the service is not bound yet, onServiceConnected registers the wrapper as listener and then
 * starts the stored profile. stateChanged reads id, state, error and IMC state from the service,
 * lets handleError decide whether the connection failed, and reports the resulting state.
 */
package com.android.vpn.services.wrapper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils
import android.util.Base64
import android.util.Base64OutputStream
import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.HostnameIp
import com.android.vpn.models.ProtocolType.IKEV2_ALTERNATE_CONFIGURATION
import com.android.vpn.services.VpnListener
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.vpn.VpnConnectionState
import com.android.vpn.vpn.VpnUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.strongswan.android.data.VpnProfile
import org.strongswan.android.data.VpnType
import org.strongswan.android.logic.VpnStateService
import org.strongswan.android.logic.VpnStateService.ErrorState
import org.strongswan.android.logic.VpnStateService.ErrorState.AUTH_FAILED
import org.strongswan.android.logic.VpnStateService.ErrorState.FAILED_SETUP_TUN
import org.strongswan.android.logic.VpnStateService.ErrorState.LOOKUP_FAILED
import org.strongswan.android.logic.VpnStateService.ErrorState.NO_ERROR
import org.strongswan.android.logic.VpnStateService.ErrorState.PEER_AUTH_FAILED
import org.strongswan.android.logic.VpnStateService.ErrorState.UNREACHABLE
import org.strongswan.android.logic.VpnStateService.State
import org.strongswan.android.logic.imc.ImcState
import org.strongswan.android.utils.IPRange
import org.strongswan.android.utils.IPRangeSet

/**
 * Only created through getInstance; the listener is swapped on that single instance rather than
 * creating new wrappers.
 */
class StrongswanServiceWrapper private constructor(var listener: VpnListener? = null) : VpnStateService.VpnStateListener, VpnServiceWrapper {

    /**
     * Last state reported to the listener; stays null until the first stateChanged and is used to
     * spot the CONNECTING to CONNECTED transition.
     */
    private var connectionState : VpnConnectionState? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Any other binder type is ignored, which leaves connected false and the service
            // unset.
            if (service is VpnStateService.LocalBinder) {
                AppLogger.i(TAG, "Strongswan VpnStateService onConnected")
                connected = true
                // The listener must be registered and the shared service set before
                // connectService, which does nothing while the service is null.
                setService(service.service)
                connectService()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Clearing the shared reference lets bindService bind again and makes connectService
            // and disconnect no-ops until then.
            Companion.service = null
            connected = false
            AppLogger.i(TAG, "Strongswan VpnStateService onDisconnected")
        }
    }

    /**
     * Handle VPN errors.
     *
     * @param connectionId Id of the connection
     * @param error        VPN error state
     * @param imcState     PTS state
     * @return true if an error occurred, false otherwise
     */
    private fun handleError(connectionId: Long, error: ErrorState, imcState: ImcState): Boolean {
        // The stored id makes each connection's error show at most once: with 3 stored, an error
        // on connection 4 shows a message and stores 4, and later callbacks for connection 4 still
        // return true but show nothing. The dismissed id is only logged here.
        val errorConnectionId = DataUtil.getErrorConnectionId()
        val dismissedErrorConnectionId = DataUtil.getDismissedErrorConnectionId()
        AppLogger.i(TAG, "Check error: " + error + " dismissed connection " + dismissedErrorConnectionId + " error connection " + errorConnectionId)
        // Without an error the caller keeps the state mapped from the service.
        if (error == NO_ERROR) return false
        var errorMessage: Int

        if (connectionId > errorConnectionId) {
            DataUtil.setErrorConnectionId(connectionId)
            when (error) {
                // An IMC state of BLOCK during an auth failure is reported as a failed assessment
                // instead of bad credentials.
                AUTH_FAILED ->
                    errorMessage = if (imcState == ImcState.BLOCK) {
                        R.string.Message_VPNAssessmentFailedError
                    } else {
                        R.string.Message_VPNAuthFailedError
                    }

                PEER_AUTH_FAILED ->
                    errorMessage = R.string.Message_VPNPeerAuthFailedError

                LOOKUP_FAILED ->
                    errorMessage = R.string.Message_VPNLookupFailedError

                UNREACHABLE ->
                    errorMessage = R.string.Message_VPNUnreachableError

                FAILED_SETUP_TUN ->
                    errorMessage = R.string.Message_CouldntConnectRestartDevice

                else ->
                    errorMessage = R.string.Message_CouldntConnect
            }
            // Auth, peer auth and tunnel setup failures go to the listener's onAuthError; every
            // other error is posted to VpnViewModel.vpnError.
            if (AUTH_FAILED != error && PEER_AUTH_FAILED != error && FAILED_SETUP_TUN != error) {
                VpnViewModel.vpnError.setValue(MyApplication.get().getString(errorMessage))
            } else {
                listener?.onAuthError(MyApplication.get().getString(errorMessage))
            }
        }
        // True for every error, even one already shown, so stateChanged keeps forcing DISCONNECTED
        // for that connection.
        return true
    }

    override fun bindService() {
        // Guards against binding twice; BIND_AUTO_CREATE starts the service if needed, and the
        // binder arrives later in mServiceConnection.
        if (!connected && service == null) {
            val intent = Intent(MyApplication.get(), VpnStateService::class.java)
            MyApplication.get().bindService(
                intent,
                mServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    override fun connect(username: String, password: String, hostnameIp: HostnameIp?) {
        // A null hostnameIp gives an empty gateway, which createProfile then leaves unset.
        val server = hostnameIp?.hostname ?: ""
        profile = createProfile(username, password, server)
        AppLogger.i(TAG, "Connect with profile: $profile")
        bindService()
        // When already bound the connection starts now; otherwise it starts from
        // onServiceConnected after binding finishes.
        if (connected) {
            connectService()
        }
    }

    @Throws(Exception::class)
    override fun disconnect() {
        // Does nothing while unbound, so the log line is written either way.
        if (service != null) {
            service!!.disconnect()
        }
        AppLogger.i(TAG, "Disconnect CharonVpnService")
    }

    @Throws(IOException::class)
    override fun getVpnLogContent(): String {
        val outputStream: ByteArrayOutputStream?
        val base64Stream: Base64OutputStream
        val logFile = File(
            MyApplication.get().filesDir,
            "HideMe.log"
        )
        val fileInputStream = FileInputStream(logFile)
        outputStream = ByteArrayOutputStream()
        base64Stream = Base64OutputStream(outputStream, Base64.NO_WRAP)
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)
        var len = 0
        // read returns -1 at end of file, ending the loop; each chunk of up to 1024 bytes is
        // encoded as it arrives.
        while ((fileInputStream.read(buffer).also { len = it }) >= 0) {
            base64Stream.write(buffer, 0, len)
        }
        base64Stream.flush()
        // Closing emits the last partial group and padding, so a 4 byte file yields 8 characters
        // ending in two padding signs; reading the bytes before this would lose them.
        base64Stream.close()
        // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters.
        val content = outputStream.toByteArray().toString(Charsets.UTF_8)
        fileInputStream.close()
        return content
    }

    override fun isConnected(): Boolean {
        // False while unbound, since a null state never equals CONNECTED.
        return service?.state == State.CONNECTED
    }

    /**
     * State of the VPN has changed
     */
    override fun stateChanged() {
        if (service == null) {
            return
        }
        // All four values are read from the service once, so the log line and the decisions below
        // use the same snapshot.
        val connectionId = service!!.connectionID
        val state = service!!.state
        val error = service!!.errorState
        val imcState = service!!.imcState
        AppLogger.i(TAG, "Update connection state $connectionId state $state error $error")
        var newState = mapToVpnState(state!!)

        // The session timer is restarted when a connection moves from CONNECTING to CONNECTED, in
        // addition to the restart on entering CONNECTING below.
        if (connectionState != null
            && connectionState == VpnConnectionState.CONNECTING
            && state == State.CONNECTED) {
                DataUtil.startVPNSessionTime()
        }
        // An error overrides the mapped state, so a CONNECTING state with UNREACHABLE is reported
        // as DISCONNECTED.
        if (handleError(connectionId, error!!, imcState!!)) {
            newState = VpnConnectionState.DISCONNECTED
        }
        connectionState = newState
        AppLogger.i(TAG, "Service " + connectionState!!.name)
        when (connectionState) {
            VpnConnectionState.DISCONNECTED -> {
                // Entering DISCONNECTED clears the session time before the listener is told.
                DataUtil.resetVPNSessionTime()
                listener?.onDisconnected()
            }
            VpnConnectionState.CONNECTING -> {
                DataUtil.startVPNSessionTime()
                listener?.onConnecting()
            }
            VpnConnectionState.CONNECTED -> {
                listener?.onConnected()
            }
            VpnConnectionState.DISCONNECTING -> {
                listener?.onDisconnecting()
            }
            else -> {

            }
        }
    }

    override fun unbindService() {
        if (connected && service != null) {
            // Unregistering first stops callbacks to this wrapper; the flags are reset so the next
            // bindService binds again.
            service!!.unregisterListener(this)
            MyApplication.get().unbindService(mServiceConnection)
            service = null
            connected = false
        }
    }

    companion object {
        private const val TAG = "StrongswanServiceWrapper"
        /**
         * Shared by all code paths, including the ServiceConnection callbacks, which is why those
         * use the companion fields.
         */
        private var service: VpnStateService? = null
        private var profile: VpnProfile? = null
        private var instance: StrongswanServiceWrapper? = null
        /**
         * True between onServiceConnected and onServiceDisconnected or unbindService.
         */
        private var connected = false

        /**
         * Creates the wrapper on first use without a listener; later calls return it unchanged.
         */
        fun getInstance(): StrongswanServiceWrapper {
            if (instance == null) {
                instance = StrongswanServiceWrapper()
            }
            return instance!!
        }

        /**
         * On an existing instance only the listener is replaced, so the latest caller receives all
         * callbacks.
         */
        fun getInstance(listener : VpnListener): StrongswanServiceWrapper {
            if (instance == null) {
                instance = StrongswanServiceWrapper(listener)
            } else {
                instance!!.listener = listener
            }
            return instance!!
        }

        /**
         * Create the VPN profile to connect to
         *
         * @param username VPN username
         * @param password VPN password
         * @param gateway  VPN server
         * @return Constructed VPN profile
         */
        private fun createProfile(username: String?, password: String?, gateway: String): VpnProfile {
            val vpnProfile = VpnProfile()
            vpnProfile.setName(Constants.VPN_PROFILE_NAME)
            vpnProfile.setUsername(username)
            vpnProfile.setPassword(password)
            vpnProfile.setVpnType(VpnType.IKEV2_EAP_TLS)
            vpnProfile.setRemoteId(Constants.VPN_REMOTE_ID)

            // The port is only set for the alternate protocol; for other protocols the profile
            // carries no port.
            if (AppState.getConnectionProtocol() === IKEV2_ALTERNATE_CONFIGURATION) {
                vpnProfile.setPort(Constants.VPN_PORT)
            }
            if (!TextUtils.isEmpty(gateway)) {
                vpnProfile.setGateway(gateway)
            }
            vpnProfile.setFlags(1)
            vpnProfile.setVpnCertificate(null)

            // The two /1 halves cover the whole IPv6 space, 0000 to 7fff and 8000 to ffff, so all
            // IPv6 traffic is routed into the tunnel.
            val ipv6Routes = ArrayList<String>()
            ipv6Routes.add("::/1")
            ipv6Routes.add("8000::/1")
            vpnProfile.setIpv6Routes(ipv6Routes)

            // Set DNS
            if (AppState.useCustomDns()) {
                // Custom DNS is applied only when enabled and the list is non-empty; otherwise the
                // profile keeps no DNS addresses.
                val dnsList = AppState.getDnsList()
                if (!dnsList.isEmpty()) {
                    vpnProfile.setDnsAddresses(dnsList)
                }
            }
            val blackList = AppState.getBlackList()
            // Set apps exclude

            if (blackList.isNotEmpty()) {
                // Blacklisted apps are joined with spaces and excluded from the tunnel.
                vpnProfile.setSelectedApps(VpnUtil.getBlackListString(" "))
                vpnProfile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE)
            }
            if (AppState.isLocalNetworkAllowed()) {
                val localIPs = AppUtil.getLocalIPs()
                if (localIPs != null) {
                    // Local addresses become a range set, one fixed address is taken out, and the
                    // remaining subnets are joined with spaces: subnets A and B give " A B", then
                    // the leading space is dropped to "A B". A null result excludes nothing.
                    val ipRangeSet = IPRangeSet.fromString(localIPs)
                    ipRangeSet.remove(IPRange("10.255.255.250/32"))
                    var localNetworks = ""
                    for (ipRange in ipRangeSet.subnets()) {
                        localNetworks = "$localNetworks $ipRange"
                    }
                    vpnProfile.setExcludedSubnets(localNetworks.removePrefix(" "))
                }
            }
            return vpnProfile
        }

        fun connectService() {
            if (service != null) {
                // Starts the profile stored by the last connect call.
                service!!.connect(profile)
                AppLogger.i(TAG, "Connect CharonVpnService")
            }
        }

        /**
         * Set the VPN service that is currently used.
         *
         * @param service VPN service
         */
        private fun setService(service: VpnStateService) {
            Companion.service = service
            // Registers the shared instance so its stateChanged receives the service's updates.
            Companion.service!!.registerListener(instance)
            // When the service reports id 0, stored error ids are cleared, because a higher stored
            // id would otherwise hide errors of the new low ids in handleError.
            if (Companion.service!!.connectionID == 0L) {
                DataUtil.resetErrorIds()
            }
            AppLogger.i(TAG, "New service set " + Companion.service!!.connectionID)
        }

        /**
         * Maps states of the secure library VPN to the state that are shown.
         *
         * @param state VPN state
         * @return mapped state of the VPN
         */
        fun mapToVpnState(state: State): VpnConnectionState {
            // Exhaustive over State, so a new State value would stop this from compiling until it
            // is mapped.
            return when (state) {
                State.DISABLED -> VpnConnectionState.DISCONNECTED
                State.CONNECTING -> VpnConnectionState.CONNECTING
                State.CONNECTED -> VpnConnectionState.CONNECTED
                State.DISCONNECTING -> VpnConnectionState.DISCONNECTING
            }
        }
    }
}
