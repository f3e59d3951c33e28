/*
 * Drives a WireGuard VPN connection through one shared instance. connect refreshes the network
 * settings and makes sure an access token exists, then authenticate2 registers a fresh key pair
 * with the server. handleAuthResponse turns the reply into a tunnel Config, applies it to one
 * tunnel with a fixed name and brings that tunnel UP. Tunnel state changes come back through
 * stateChanged, and updateConnectionState then notifies the VpnListener, starts or resets session
 * timing and sends a logout on DISCONNECTED. The fields tunnel, serverPrefix, gatewayIp,
 * retryCount and the session values are shared across these asynchronous callbacks, so connect or
 * reconnect must set serverPrefix and gatewayIp before the token and authentication steps read
 * them.
 */
package com.android.vpn.services.wrapper

import android.util.Base64
import android.util.Base64OutputStream
import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.MyApplication
import com.android.vpn.models.HostnameIp
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.WireGuardAuthResponse
import com.android.vpn.models.wrappers.WireGuardAuthWrapper
import com.android.vpn.onlineCheck.EndpointsManager
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.WireGuardRepository
import com.android.vpn.services.VpnListener
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.vpn.VpnConnectionState
import com.wireguard.android.backend.ITunnel
import com.wireguard.android.model.Tunnel
import com.wireguard.android.util.Manager
import com.wireguard.config.Config
import com.wireguard.config.InetEndpoint
import com.wireguard.config.Interface
import com.wireguard.config.Peer
import com.wireguard.crypto.KeyPair
import com.wireguard.util.SortedKeyedList
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java9.util.concurrent.CompletionStage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.strongswan.android.utils.IPRange
import org.strongswan.android.utils.IPRangeSet

/**
 * Implements VpnServiceWrapper and also receives tunnel state changes; the private constructor
 * means instances are only created through getInstance.
 */
class WireGuardServiceWrapper private constructor(private var listener: VpnListener?) : VpnServiceWrapper, Tunnel.VpnStateListener {

    /**
     * Last state passed to updateConnectionState; it is used to detect the CONNECTING to CONNECTED
     * transition that restarts session timing.
     */
    private var connectionState: VpnConnectionState? = null
    /**
     * Handle to the named WireGuard tunnel; it stays null until the tunnel manager finds or
     * creates the tunnel, and updateConnectionState ignores every state change while it is null.
     */
    private var tunnel: Tunnel? = null

    // Server prefix associated with the current connection
    private var serverPrefix: String? = null
    /**
     * Session token from the last successful authentication; it is sent back in the logout request
     * when the state becomes DISCONNECTED.
     */
    private var sessionToken: String? = null
    // Gateway and prefix of the server that issued the session token
    private var sessionGatewayIp: String? = null
    private var sessionServerPrefix: String? = null
    /**
     * Only ever set, to 0, when the state becomes DISCONNECTED.
     */
    private var sessionStartTime: Long? = null

    // The number of times endpoint retries to get accessToken
    // or uses it to connect.
    // Reset to 0 after a successful authentication or when the retries are used up
    private var retryCount = 0
    /**
     * Gateway address from the HostnameIp given to connect, or the peer endpoint host in
     * reconnect; the connect callbacks dereference it with !!, so a null value throws there.
     */
    private var gatewayIp: String? = null


    companion object {
        /**
         * Shared instance, created lazily by either getInstance overload.
         */
        private var instance: WireGuardServiceWrapper? = null

        /**
         * Returns the shared instance, creating one with no listener if needed; unlike the other
         * overload, it does not look up an existing tunnel.
         */
        fun getInstance(): WireGuardServiceWrapper {
            if (instance == null) {
                instance = WireGuardServiceWrapper(null)
            }

            return instance!!
        }

        /**
         * On the first call, creates the instance with the listener, initialises the tunnel
         * Manager and attaches asynchronously to an existing tunnel of the fixed name. On later
         * calls it only replaces the listener. The return type is nullable, although the value is
         * always set before it returns.
         */
        fun getInstance(listener: VpnListener): WireGuardServiceWrapper? {
            if (instance == null) {
                instance = WireGuardServiceWrapper(listener)

                Manager(MyApplication.get())
                val manager = Manager.getTunnelManager()
                manager.getTunnels().whenCompleteAsync { tunnels: SortedKeyedList<String, Tunnel>?, throwable: Throwable? ->
                    try {
                        // If the tunnel already exists and is UP, an UP state is replayed so the
                        // listener hears CONNECTED; the tunnel field is set by then, so
                        // updateConnectionState does not drop it. Any exception in this lookup is
                        // swallowed.
                        if (tunnels != null && tunnels.containsKey("hide.me.VPN.W")) {
                            instance?.tunnel = tunnels["hide.me.VPN.W"]
                            instance?.tunnel?.setVpnStateListener(instance)
                            if (instance?.isConnected() == true) {
                                instance?.stateChanged(ITunnel.State.UP)
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
            } else {
                instance!!.setListener(listener)
            }

            return instance
        }

        /**
         * Collapses tunnel states to two values: UP maps to CONNECTED and every other state maps
         * to DISCONNECTED. CONNECTING and DISCONNECTING therefore never come from the tunnel
         * itself, only from calls inside this class.
         */
        fun mapState(state: ITunnel.State): VpnConnectionState {
            var vpnConnectionState = VpnConnectionState.DISCONNECTED
            when (state) {
                ITunnel.State.UP -> vpnConnectionState = VpnConnectionState.CONNECTED
                else -> {}
            }
            return vpnConnectionState
        }
    }

    fun getListener(): VpnListener? {
        return listener
    }

    fun setListener(listener: VpnListener?) {
        this.listener = listener
    }

    /**
     * Entry point for a new connection. It resets session time, records the gateway and prefix,
     * and continues asynchronously once the network settings request finishes.
     */
    override fun connect(username: String, password: String, hostnameIp: HostnameIp?) {
        DataUtil.resetVPNSessionTime()
        gatewayIp = hostnameIp?.gatewayIp
        serverPrefix = hostnameIp?.serverPrefix
        AppLogger.i("WireGuardServiceWrapper", "Connecting with Wireguard to $gatewayIp")

        // Refresh the network settings, then authenticate whatever the outcome
        EndpointsManager.instance.getNetworkSettings(object : Callback {
            // A failed settings refresh does not stop the connection; both outcomes lead to the
            // same token step.
            override fun onFailure(call: Call, e: IOException) {
                ensureAccessToken(username, password, gatewayIp!!)
            }

            override fun onResponse(call: Call, response: Response) {
                ensureAccessToken(username, password, gatewayIp!!)
            }
        })
    }

    @Throws(Exception::class)
    override fun disconnect() {
        // Marks the state DISCONNECTING and then brings the tunnel DOWN, looking the tunnel up by
        // name first when no handle is cached. The DOWN only reaches stateChanged when this
        // wrapper is registered as the tunnel's state listener.
        AppLogger.e("WireGuardServiceWrapper", "Disconnect()")
        // Ignored by updateConnectionState when the tunnel handle is still null.
        updateConnectionState(VpnConnectionState.DISCONNECTING)

        // Obtain the tunnel
        if (tunnel != null) {
            tunnel?.setState(ITunnel.State.DOWN)

            // Returns early, so the name lookup below only runs when no handle is cached.
            return
        }

        val manager = Manager.getTunnelManager()
        manager.getTunnels().whenCompleteAsync { tunnels: SortedKeyedList<String, Tunnel>?, throwable: Throwable? ->
            if (tunnels != null && tunnels.containsKey("hide.me.VPN.W")) {
                // The handle found here is stored, but no state listener is attached to it.
                tunnel = tunnels["hide.me.VPN.W"]
                tunnel?.setState(ITunnel.State.DOWN)
            }
        }
    }

    /**
     * Reads the WireGuard log file and encodes it to base64
     * @return base 64 encoded log string
     */
    @Throws(IOException::class)
    override fun getVpnLogContent(): String {
        val logName = "Wireguard.log"
        val file = File(MyApplication.get().getFilesDir(), logName)
        // Streams the file through Base64OutputStream in 1024-byte chunks, so the unencoded log is
        // never held in memory as a whole; NO_WRAP keeps the output on one line. A missing file
        // makes FileInputStream throw FileNotFoundException, which is an IOException.
        val fis = FileInputStream(file)

        val outputStream = ByteArrayOutputStream()
        val base64Stream = Base64OutputStream(outputStream, Base64.NO_WRAP)
        val buffer = ByteArray(1024)
        var bytesRead: Int
        // read returns -1 at end of file, which ends the loop; a zero-length read writes nothing.
        while (fis.read(buffer).also { bytesRead = it } >= 0) {
            base64Stream.write(buffer, 0, bytesRead)
        }
        base64Stream.flush()
        // Closing the Base64 stream writes the final padded block, so outputStream is read only
        // after close.
        base64Stream.close()
        val base64EncodedContent = outputStream.toByteArray()
        // Base64 output is ASCII, so decoding it as UTF-8 yields the same characters.
        val logContent = String(base64EncodedContent, Charset.forName("UTF-8"))

        fis.close()

        return logContent
    }

    /**
     * True only when a tunnel handle exists and its current state is UP.
     */
    override fun isConnected(): Boolean =
        tunnel != null && tunnel!!.state == ITunnel.State.UP

    /**
     * Called by the tunnel on each state change; because it goes through mapState, any state other
     * than UP is reported as DISCONNECTED.
     */
    override fun stateChanged(state: ITunnel.State) {
        updateConnectionState(mapState(state))
    }

    /**
     * Both binding hooks are empty for this wrapper.
     */
    override fun bindService() {
    }

    override fun unbindService() {
    }

    /**
     * First step after connect or reconnect. When no access token is stored, it requests one with
     * the username and password, saves whatever the response data holds, even null, and then
     * authenticates. With a null token, authenticate2 falls back to sending the credentials.
     */
    private fun ensureAccessToken(username: String, password: String, serverIp: String) {
        // Check first if access token exists
        if (AppState.getAccessToken() == null) {
            // No access token found. Request the access token
            val wireGuardAuthWrapper = WireGuardAuthWrapper(
                serverPrefix!!,
                Constants.VPN_REMOTE_ID,
                username,
                password,
                null,
                null,
                null,
                null
            )
            // Only onResponse is implemented, so the flow continues only when the repository calls
            // it.
            WireGuardRepository.instance().getWireGuardAccessToken(
                serverIp,
                wireGuardAuthWrapper,
                object : BaseRepository.APIResponse<String?> {
                    override fun onResponse(responseWrapper: ResponseWrapper<String?>) {
                        AppState.saveAccessToken(responseWrapper.data)

                        // Authenticate
                        authenticate2(serverIp, username, password)
                    }
                })
        } else {
            // Authenticate
            authenticate2(serverIp, username, password)
        }
    }

    /**
     * Central place for state changes: it records newState, runs the side effects for that state
     * and notifies the listener. It only acts while a tunnel handle exists; otherwise the change
     * is just logged and connectionState stays as it was.
     */
    private fun updateConnectionState(newState: VpnConnectionState?) {
        // Check if tunnel is still available
        if (tunnel != null) {
            // Session time restarts on the move from CONNECTING to CONNECTED. For example,
            // CONNECTING set by handleAuthResponse followed by UP from the tunnel restarts the
            // clock at the moment the tunnel comes up.
            if (connectionState != null && connectionState == VpnConnectionState.CONNECTING && newState == VpnConnectionState.CONNECTED) {
                DataUtil.startVPNSessionTime()
            }
            connectionState = newState

            when (connectionState) {
                // Every DISCONNECTED, whether it comes from the tunnel or from a failure path,
                // sends a logout with the stored session values and brings the tunnel DOWN. Empty
                // strings are sent when no session was ever authenticated.
                VpnConnectionState.DISCONNECTED -> {
                    DataUtil.resetVPNSessionTime()
                    listener?.onDisconnected()
                    sessionStartTime = 0L
                    // Notify REST API
                    WireGuardRepository.instance().logout(
                        sessionGatewayIp ?: "",
                        WireGuardAuthWrapper(
                            sessionServerPrefix ?: "",
                            Constants.VPN_REMOTE_ID,
                            null,
                            null,
                            null,
                            sessionToken ?: "",
                            null,
                            null
                        )
                    )

                    tunnel?.setState(ITunnel.State.DOWN)
                }

                // CONNECTING also starts the session clock; handleAuthResponse sets this state
                // before the config is applied.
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

                else -> {}
            }
        } else {
            AppLogger.i("WireGuardServiceWrapper", "State changed on empty tunnel " + newState?.name)
        }
    }

    /**
     * Generates a fresh key pair on each attempt and sends its public key; the private key stays
     * local and goes into the interface config. With a stored access token, the token is sent
     * instead of the username and password.
     */
    private fun authenticate2(serverIp: String, username: String, password: String) {
        val keyPair = KeyPair()
        var authenticationWrapper: WireGuardAuthWrapper

        // Check if we have access token
        if (AppState.getAccessToken() == null) {
            authenticationWrapper = WireGuardAuthWrapper(
                serverPrefix!!,
                Constants.VPN_REMOTE_ID,
                username,
                password,
                keyPair.publicKey.toBase64(),
                null,
                null,
                null
            )
        } else {
            authenticationWrapper = WireGuardAuthWrapper(
                serverPrefix!!,
                Constants.VPN_REMOTE_ID,
                null,
                null,
                keyPair.publicKey.toBase64(),
                null,
                AppState.getAccessToken(),
                null
            )
        }
        // Request optimization capabilities unless disabled
        if (!AppState.isWireGuardOptimizationDisabled()) {
            // The server's caps in the reply later decide the MTU and are copied into the
            // interface.
            authenticationWrapper.caps = 3
        }

        // Send request to authenticate
        AppLogger.i("WireGuardServiceWrapper", "Authenticating with $serverIp")
        WireGuardRepository.instance().authenticate(
            serverIp,
            authenticationWrapper,
            object : BaseRepository.APIResponse<WireGuardAuthResponse?> {
                override fun onResponse(responseWrapper: ResponseWrapper<WireGuardAuthResponse?>) {
                    // With no existing tunnel, the response is handled at once. Otherwise the
                    // tunnel is taken DOWN first, and the response is handled when that completes,
                    // whatever its outcome.
                    if (tunnel == null) {
                        handleAuthResponse(
                            serverIp,
                            username,
                            password,
                            keyPair,
                            responseWrapper
                        )
                    } else {
                        // Disable the tunnel
                        val completableFuture: CompletionStage<ITunnel.State>? = tunnel?.setState(ITunnel.State.DOWN)

                        completableFuture?.whenCompleteAsync { unusedIState: ITunnel.State?, unusedITunnelThrowable: Throwable? ->
                            handleAuthResponse(
                                serverIp,
                                username,
                                password,
                                keyPair,
                                responseWrapper
                            )
                        }
                    }
                }
            })
    }

    /**
     * Turns the authentication reply into either an error outcome or a full tunnel config. On 401,
     * it clears the token (except on TV builds) and retries through connect. On 410 it shows an
     * alert, on 403 it raises the forbidden flag, and any other code shows the server's error
     * text. Every path that does not retry ends in DISCONNECTED.
     */
    private fun handleAuthResponse(
        serverIp: String,
        username: String,
        password: String,
        keyPair: KeyPair,
        responseContent: ResponseWrapper<WireGuardAuthResponse?>
    ) {
        if (responseContent.error != null) {
            AppLogger.i("WireGuardServiceWrapper", "Authentication error " + responseContent.error!!.code)

            when (responseContent.error!!.code) {
                // Unauthorized
                401 -> {
                    // Clear token if not TV to force request
                    if (!BuildUtil.isTVBuild) {
                        AppState.saveAccessToken(null)
                    }

                    // Allow 3 retries to get a access token and
                    // to try to use it to connect.
                    if (retryCount < 3) {
                        // With retryCount at 0, 1 and 2, each 401 retries, so three retries follow
                        // the first attempt; the fourth 401 resets the count and disconnects. The
                        // retry builds a new HostnameIp from the same serverPrefix and serverIp.
                        retryCount++
                        connect(
                            username,
                            password,
                            HostnameIp(serverPrefix, serverIp, serverIp)
                        )
                    } else {
                        // Reset so that a later connect starts with the full number of retries.
                        retryCount = 0
                        updateConnectionState(VpnConnectionState.DISCONNECTED)
                        listener?.onDisconnected()
                    }
                }

                // Gone (WireGuard has been deactivated)
                410 -> {
                    // Show info alert
                    if (!BuildUtil.isNoPlayStore) {
                        WireGuardRepository.instance().showWireGuardGoneAlert()
                    }

                    // Disconnect
                    updateConnectionState(VpnConnectionState.DISCONNECTED)
                    listener?.onDisconnected()
                }

                // Forbidden
                403 -> {
                    updateConnectionState(VpnConnectionState.DISCONNECTED)
                    listener?.onDisconnected()

                    // Sets the shared forbiddenError value to true after disconnecting.
                    BaseViewModel.forbiddenError.value = true
                }

                else -> {
                    if (responseContent.error!!.error != null) {
                        AppUtil.showError(responseContent.error!!.error!!)
                    }
                    updateConnectionState(VpnConnectionState.DISCONNECTED)
                    listener?.onDisconnected()
                }
            }

            return
        }

        // Any exception thrown directly in this block, including a null field in the reply hit by
        // !!, is caught at the end and reported as DISCONNECTED.
        try {
            // Reset retry count
            retryCount = 0

            // Update session token
            sessionToken = responseContent.data?.sessionToken
            // Stored for the logout that updateConnectionState sends on DISCONNECTED.
            sessionGatewayIp = serverIp
            sessionServerPrefix = serverPrefix

            // CONNECTING is set before the tunnel is configured; CONNECTED only arrives later,
            // through stateChanged, when the tunnel reports UP.
            updateConnectionState(VpnConnectionState.CONNECTING)


            val configBuilder: Config.Builder = Config.Builder()

            // Setting peer
            val peerBuilder: Peer.Builder = Peer.Builder()

            var allowedIps = ""
            // Check if local network should be allowed
            if (AppState.isLocalNetworkAllowed() && !serverIp.contains(":")) {
                // Local network exclusion applies only to servers given by an address without a
                // colon; the local ranges from AppUtil are subtracted from the allowed set, so
                // those ranges stay outside the tunnel.
                val allowedIpSet = IPRangeSet.fromString("0.0.0.0/0 ::/1 8000::/1")

                // Get LocalIPs
                val localIPs = AppUtil.getLocalIPs()
                if (localIPs != null) {
                    val localIPset = IPRangeSet.fromString(localIPs)

                    // Keep 10.255.255.250 routed through the tunnel
                    localIPset.remove(IPRange("10.255.255.250/32"))
                    allowedIpSet.remove(localIPset)
                }

                if (serverIp.contains(":")) {
                    allowedIpSet.remove(IPRange("$serverIp/128"))
                } else {
                    allowedIpSet.remove(IPRange("$serverIp/32"))
                }

                // Each subnet is appended with a leading comma, and the first comma is stripped
                // below, giving a list such as a,b,c for parseAllowedIPs.
                for (ipRange in allowedIpSet.subnets()) {
                    allowedIps += "," + ipRange
                }

                peerBuilder.parseAllowedIPs(allowedIps.removePrefix(","))
            } else {
                val allowedIpSet = IPRangeSet.fromString("0.0.0.0/0 ::/1 8000::/1")
                if (serverIp.contains(":")) {
                    allowedIpSet.remove(IPRange("$serverIp/128"))
                } else {
                    allowedIpSet.remove(IPRange("$serverIp/32"))
                }

                for (ipRange in allowedIpSet.subnets()) {
                    allowedIps += "," + ipRange
                }
                peerBuilder.parseAllowedIPs(allowedIps.removePrefix(","))
            }

            // The endpoint, the server public key and the preshared key come from the reply; if
            // any of them is missing, !! throws and control lands in the catch below.
            peerBuilder.setEndpoint(
                InetEndpoint(
                    responseContent.data!!.endpoint!!.ip!!, true,
                    responseContent.data!!.endpoint!!.port!!
                )
            )
            peerBuilder.parsePublicKey(responseContent.data!!.publicKey!!)
            peerBuilder.parsePreSharedKey(responseContent.data!!.presharedKey!!)

            // Set keepalive to 20 seconds
            peerBuilder.setPersistentKeepalive(20)

            // Exactly one peer is added; reconnect relies on this when it reads the first peer's
            // endpoint.
            configBuilder.addPeer(peerBuilder.build())

            // Setting interface
            var interfaceBuilder = Interface.Builder()
            // The reply's allowedIps become this interface's own addresses, joined with commas.
            interfaceBuilder.parseAddresses(responseContent.data!!.allowedIps!!.joinToString(","))

            // Setting dns
            val customDns = AppState.getDnsList()
            // With custom DNS on and a non-empty list, the server's DNS entries are appended after
            // the custom ones, so the custom servers come first.
            if (AppState.useCustomDns() && customDns.isNotEmpty()) {
                customDns.addAll(responseContent.data!!.dns!!)

                interfaceBuilder.parseDnsServers(customDns.joinToString(","))
            } else {
                interfaceBuilder.parseDnsServers(responseContent.data!!.dns!!.joinToString(","))
            }

            interfaceBuilder.parsePrivateKey(keyPair.privateKey.toBase64())

            // update caps
            if (responseContent.data!!.caps != null) {
                interfaceBuilder.setCaps(responseContent.data!!.caps!!)
            }
            // The MTU depends on whether the reply's caps is positive; a missing caps counts as 0.
            interfaceBuilder.setMtu(
                responseContent.data!!.endpoint!!.getMtu((responseContent.data!!.caps ?: 0) > 0)
            )

            // Apply excluded apps
            val blackList = AppState.getBlackList()
            // Apps on the blacklist are excluded from the tunnel.
            if (blackList.isNotEmpty()) {
                interfaceBuilder.excludeApplications(blackList)
            }

            configBuilder.setInterface(interfaceBuilder.build())

            // Removing listener
            tunnel?.setVpnStateListener(null)

            // Obtain tunnel and set config
            val manager = Manager.getTunnelManager()
            // Looks up the fixed tunnel name asynchronously. An existing tunnel gets the new
            // config, its state listener back, and is set UP; otherwise a new tunnel is created
            // with the config and set UP. In both paths, a DOWN result or an error ends in
            // DISCONNECTED.
            manager.getTunnels().whenCompleteAsync { tunnels: SortedKeyedList<String, Tunnel>?, throwable: Throwable? ->
                if (tunnels != null && tunnels.containsKey("hide.me.VPN.W")) {
                    tunnel = tunnels["hide.me.VPN.W"]
                    tunnel?.setVpnStateListener(this@WireGuardServiceWrapper)
                    // The UP request is made once setConfig completes, and an error from setConfig
                    // additionally reports DISCONNECTED.
                    val completableFuture = tunnel?.setConfig(configBuilder.build())
                    completableFuture?.whenCompleteAsync { config: Config?, throwable: Throwable? ->
                        DataUtil.resetVPNSessionTime()
                        // Set the state
                        val stateCompletableFuture: CompletionStage<ITunnel.State>? = tunnel?.setState(ITunnel.State.UP)

                        stateCompletableFuture?.whenCompleteAsync { newState: ITunnel.State?, throwable1: Throwable? ->
                            if (ITunnel.State.DOWN == newState) {
                                // Fail connecting
                                updateConnectionState(VpnConnectionState.DISCONNECTED)
                            }
                        }
                        if (throwable != null) {
                            AppLogger.e(
                                "WireGuardServiceWrapper", throwable.message ?: ""
                            )
                            updateConnectionState(VpnConnectionState.DISCONNECTED)
                        }
                    }
                } else {
                    // Create new tunnel
                    val newTunnelCompletableFuture = manager.create("hide.me.VPN.W", configBuilder.build())
                    newTunnelCompletableFuture.whenCompleteAsync { t: Tunnel?, throwable1: Throwable? ->
                        if (t != null) {
                            tunnel = t
                            tunnel!!.setVpnStateListener(this@WireGuardServiceWrapper)

                            DataUtil.resetVPNSessionTime()
                            // Set the state
                            val stateCompletableFuture: CompletionStage<ITunnel.State> = tunnel!!.setState(ITunnel.State.UP)
                            stateCompletableFuture.whenCompleteAsync { newState: ITunnel.State?, throwable2: Throwable? ->
                                when (newState) {
                                    ITunnel.State.DOWN -> updateConnectionState(VpnConnectionState.DISCONNECTED)
                                    else -> {}
                                }

                                if (throwable2 != null) {
                                    AppLogger.e(
                                        "WireGuardServiceWrapper", throwable2.message ?: ""
                                    )
                                    updateConnectionState(VpnConnectionState.DISCONNECTED)
                                }
                            }
                        } else if (throwable1 != null) {
                            AppLogger.e(
                                "WireGuardServiceWrapper", throwable1.message ?: ""
                            )
                            updateConnectionState(VpnConnectionState.DISCONNECTED)
                        }

                        if (throwable != null) {
                            AppLogger.e(
                                "WireGuardServiceWrapper", throwable.message ?: ""
                            )
                            updateConnectionState(VpnConnectionState.DISCONNECTED)
                        }
                    }
                }
            }

            // When the server marks the access token as stale, a refresh is requested 5 seconds
            // later in the app scope, using the current token, and the returned value replaces it.
            // Failures are ignored and do not touch the running tunnel.
            if (responseContent.data!!.staleAccessToken == true) {
                AppScope.get().launch {
                    delay(5000)
                    try {
                        WireGuardRepository.instance().getWireGuardAccessToken(
                            serverIp,
                            WireGuardAuthWrapper(
                                serverPrefix!!,
                                Constants.VPN_REMOTE_ID,
                                null,
                                null,
                                null,
                                null,
                                AppState.getAccessToken(),
                                null
                            ),
                            object : BaseRepository.APIResponse<String?> {
                                override fun onResponse(responseWrapper: ResponseWrapper<String?>) {
                                    AppState.saveAccessToken(responseWrapper.data)
                                }
                            }
                        )
                    } catch (ignored: Exception) {
                    }
                }
            }
        } catch (ex: Exception) {
            // Only exceptions thrown directly in this method reach here; failures inside the
            // asynchronous callbacks are handled in those callbacks.
            updateConnectionState(VpnConnectionState.DISCONNECTED)
        }
    }

    /**
     * Re-authenticates against the endpoint host of the tunnel's first peer, with the server
     * prefix taken from the stored VPN server name up to its first dot; for example, ab.example
     * gives ab. Unlike connect, it skips the network settings refresh. When no handle is cached,
     * it first looks the tunnel up by name, attaches this wrapper as listener and reads the config
     * asynchronously; exceptions during that lookup are swallowed.
     */
    fun reconnect() {
        if (tunnel != null) {
            val config = tunnel?.getConfig()
            val host = config?.peers?.first()?.endpoint?.get()?.host
            if (host != null) {
                gatewayIp = host
                serverPrefix = AppState.getVpnServer().substringBefore(".")
                ensureAccessToken(AppState.getUserName(), AppState.getUserPassword(), host)
            }
        } else {
            Manager(MyApplication.get())
            val manager = Manager.getTunnelManager()
            manager.getTunnels().whenCompleteAsync { tunnels: SortedKeyedList<String, Tunnel>?, throwable: Throwable? ->
                try {
                    if (tunnels != null && tunnels.containsKey("hide.me.VPN.W")) {
                        tunnel = tunnels["hide.me.VPN.W"]
                        tunnel?.setVpnStateListener(this)
                        tunnel?.getConfigAsync()
                            ?.whenCompleteAsync { config: Config?, throwable: Throwable? ->
                                val host = config?.peers?.first()?.endpoint?.get()?.host
                                if (host != null) {
                                    gatewayIp = host
                                    serverPrefix = AppState.getVpnServer().substringBefore(".")
                                    ensureAccessToken(AppState.getUserName(), AppState.getUserPassword(), host)
                                }
                            }
                    }
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
