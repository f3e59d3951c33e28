/*
 * Runs the app's VPN as an Android VpnService: it takes commands as intents, picks a protocol
 * wrapper for the chosen protocol, resolves the gateway and tracks connection state. The companion
 * helpers build intents that carry the gateway, credentials and protocol name read from AppState,
 * and onStartCommand acts on each intent's action. A start goes through startConnection, which
 * rewrites the gateway name, uses the hostnameIps cache or resolves it on an IO coroutine, and
 * then calls connect on the main thread. The wrapper reports back through the VpnListener
 * callbacks, which publish status to VpnViewModel. retryConnection reuses the fields stored by the
 * last command.
 */
package com.android.vpn.services

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.IBinder
import android.widget.Toast

import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.R
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ConnectionState
import com.android.vpn.models.HostnameIp
import com.android.vpn.models.ProtocolType
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.VPNTunnelInternetProtocol
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.models.wrappers.WireGuardAuthWrapper
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.ResolverRepository
import com.android.vpn.repositories.VpnServersRepository
import com.android.vpn.repositories.WireGuardRepository
import com.android.vpn.services.wrapper.OpenVpnServiceWrapper
import com.android.vpn.services.wrapper.StrongswanServiceWrapper
import com.android.vpn.services.wrapper.VpnServiceWrapper
import com.android.vpn.services.wrapper.WireGuardServiceWrapper
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.GeoIPViewModel
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.views.showCustomToast
import com.android.vpn.vpn.ReconnectInteractor
import com.android.vpn.vpn.VpnUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the VpnListener that wrappers call back and as ReconnectInteractor's reconnect listener;
 * it registers itself on every command and unregisters in onDestroy.
 */
class VpnManagerService : VpnService(), VpnListener, ReconnectInteractor.ReconnectListener {

    /**
     * Set from the START, REGISTER_RECEIVER and AUTOCONNECT intents; retryConnection reuses these
     * values unless the selected server is blocked.
     */
    private var username: String? = null
    private var password: String? = null
    private var gatewayIp: String? = null
    /**
     * Kept across commands, so a stop intent that has no protocol extra still finds the wrapper
     * for the protocol last used.
     */
    private var protocolType: ProtocolType? = null

    private var vpnServiceWrapper: VpnServiceWrapper? = null
    /**
     * Set true in onVpnConnected and false in onDisconnected; autoconnect requests pass it on to
     * ReconnectInteractor.
     */
    private var isConnected = false

    /**
     * Resolver results keyed by the rewritten "-ds" gateway name; an entry is added only after a
     * resolve that passes the IP-version checks, and the map is cleared in onCreate.
     */
    private val hostnameIps = HashMap<String, HostnameIp>()

    companion object {
        const val EXTRA_GATEWAY_IP = "EXTRA_GATEWAY_IP"
        const val EXTRA_USERNAME = "EXTRA_USERNAME"
        const val EXTRA_PASSWORD = "EXTRA_PASSWORD"
        const val EXTRA_SHOULD_AUTOCONNECT = "EXTRA_SHOULD_AUTOCONNECT"
        const val EXTRA_PROTOCOL_TYPE = "EXTRA_PROTOCOL_TYPE"
        const val EXTRA_CONNECTION_DROPPED = "EXTRA_CONNECTION_DROPPED"
        const val START_VPN_SERVICE = "START_VPN_SERVICE"
        const val STOP_VPN_SERVICE = "STOP_VPN_SERVICE"
        const val REGISTER_RECEIVER = "REGISTER_RECEIVER"
        const val AUTOCONNECT_VPN_SERVICE = "AUTOCONNECT_VPN_SERVICE"

        const val RECONNECT_WIREGUARD = "RECONNECT_WIREGUARD"

        // Set true on each successful connection; a stop clears it unless that stop's intent
        // carried EXTRA_CONNECTION_DROPPED=true, so after a stop it is true only when the stop was
        // flagged as a dropped connection.
        var didConnectionDropped = false

        // If the selected server (quick server first) or its exit server is marked noConnect, the
        // quick server is cleared and the default server saved; only then is the intent built, so
        // its extras are read from AppState after the reset.
        fun startVpnService(context: Context) {
            val server = AppState.getQuickServer() ?: AppState.getServer()
            if (server.noConnect || server.exitServer?.noConnect == true) {
                AppState.saveQuickServer(null)
                AppState.save(DataUtil.getDefaultVpnServer())
            }

            val vpnService = getVpnManagerServiceIntent(context, START_VPN_SERVICE)
            VpnUtil.startServiceSafely(context, vpnService)
        }

        // On Android O and later it starts as a foreground service with "fromBackground", which
        // makes onStartCommand call startForeground as the platform requires for
        // startForegroundService.
        fun startWireGuardReconnectServiceSafely(context: Context) {
            val server = AppState.getQuickServer() ?: AppState.getServer()
            if (server.noConnect || server.exitServer?.noConnect == true) {
                AppState.saveQuickServer(null)
                AppState.save(DataUtil.getDefaultVpnServer())
            }

            val vpnService = getVpnManagerServiceIntent(context, RECONNECT_WIREGUARD)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vpnService.putExtra("fromBackground", true)
                context.startForegroundService(vpnService)
            } else {
                context.startService(vpnService)
            }
        }

        // The requested flag goes in the intent; onStartCommand pairs it with the current
        // isConnected when calling ReconnectInteractor.autoConnect.
        fun checkAutoConnection(context: Context, shouldAutoconnect: Boolean) {
            val vpnService = getVpnManagerServiceIntent(context, AUTOCONNECT_VPN_SERVICE)
            vpnService.putExtra(EXTRA_SHOULD_AUTOCONNECT, shouldAutoconnect)
            VpnUtil.startServiceSafely(context, vpnService)
        }

        // Unlike the other helpers, this intent has no gateway, credential or protocol extras, so
        // onStartCommand keeps the protocol it already holds or falls back to the last connection
        // type.
        fun stopVpnService(context: Context, connectionDropped: Boolean = false) {
            val vpnService = Intent(context, VpnManagerService::class.java)
            vpnService.action = STOP_VPN_SERVICE
            vpnService.putExtra(EXTRA_CONNECTION_DROPPED, connectionDropped)
            VpnUtil.startServiceSafely(context, vpnService)
        }

        // Takes a snapshot of AppState when called; the protocol travels as the enum name and is
        // turned back into the enum with valueOf in onStartCommand.
        fun getVpnManagerServiceIntent(context: Context, action: String): Intent {
            val intentVpn = Intent(context, VpnManagerService::class.java)
            intentVpn.action = action
            intentVpn
                .putExtra(EXTRA_GATEWAY_IP, AppState.getVpnServer())
                .putExtra(EXTRA_USERNAME, AppState.getUserName())
                .putExtra(EXTRA_PASSWORD, AppState.getUserPassword())
                .putExtra(EXTRA_PROTOCOL_TYPE, AppState.getConnectionProtocol().name)
            return intentVpn
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent is what the system delivers when it restarts a sticky service; nothing is
        // restarted in that case.
        if (intent == null) return START_NOT_STICKY

        // This action is VpnService.SERVICE_INTERFACE, used when the system itself starts the VPN;
        // it is handled as a normal start, filled with the current AppState values.
        if (intent.action == "android.net.VpnService") {
            intent.action = START_VPN_SERVICE
            intent
                .putExtra(EXTRA_GATEWAY_IP, AppState.getVpnServer())
                .putExtra(EXTRA_USERNAME, AppState.getUserName())
                .putExtra(EXTRA_PASSWORD, AppState.getUserPassword())
                .putExtra(EXTRA_PROTOCOL_TYPE, AppState.getConnectionProtocol().name)
        }

        ReconnectInteractor.instance().reconnectListener = this

        val action = intent.action
        // The foreground notification is posted only for intents marked "fromBackground".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent.getBooleanExtra("fromBackground", false)) {
            startForeground(1, VpnUtil.getNotification(this))
        }

        // We need to know what protocol type we are working with
        // Is preset in the intent, but if not use lastConnectionType
        val previousConnectionType = AppState.getLastConnectionType()
        if (intent.hasExtra(EXTRA_PROTOCOL_TYPE)) {
            // valueOf throws if the name matches no ProtocolType; the parsed type also becomes the
            // stored last connection type.
            this.protocolType = ProtocolType.valueOf(intent.getStringExtra(EXTRA_PROTOCOL_TYPE)!!)
            this.protocolType?.let { AppState.saveLastConnectionType(it) }
        }

        if (protocolType == null)
            protocolType = AppState.getLastConnectionType()

        // Compared with the lastConnectionType stored before this command, so a protocol change
        // unbinds the previous protocol's service.
        if (protocolType != previousConnectionType) {
            // previousConnectionType was read before the save above, so the comparison is against
            // the protocol used before this command; for example, switching from WireGuard to
            // OpenVPN unbinds the WireGuard wrapper.
            val oldService = VpnUtil.getVpnServiceWrapper(previousConnectionType, this, true)
            oldService?.unbindService()
        }

        // Get the latest service wrapper
        vpnServiceWrapper = VpnUtil.getVpnServiceWrapper(protocolType, this, action == STOP_VPN_SERVICE)

        when (action) {
            START_VPN_SERVICE -> {
                gatewayIp = intent.getStringExtra(EXTRA_GATEWAY_IP)
                username = intent.getStringExtra(EXTRA_USERNAME)
                password = intent.getStringExtra(EXTRA_PASSWORD)
                startConnection(username, password, gatewayIp)
            }
            REGISTER_RECEIVER -> {
                gatewayIp = intent.getStringExtra(EXTRA_GATEWAY_IP)
                username = intent.getStringExtra(EXTRA_USERNAME)
                password = intent.getStringExtra(EXTRA_PASSWORD)
                (vpnServiceWrapper as? OpenVpnServiceWrapper)?.registerReceiver()
                // Only refreshes the stored credentials and registers the OpenVPN receiver; no
                // connection is started and the service is not sticky.
                return START_NOT_STICKY
            }
            AUTOCONNECT_VPN_SERVICE -> {
                gatewayIp = intent.getStringExtra(EXTRA_GATEWAY_IP)
                username = intent.getStringExtra(EXTRA_USERNAME)
                password = intent.getStringExtra(EXTRA_PASSWORD)
                val shouldAutoconnect = intent.getBooleanExtra(EXTRA_SHOULD_AUTOCONNECT, false)
                ReconnectInteractor.instance().autoConnect(shouldAutoconnect, isConnected)
            }
            STOP_VPN_SERVICE -> {
                // Keep the dropped flag only when the stop was caused by a dropped connection
                if (!intent.getBooleanExtra(EXTRA_CONNECTION_DROPPED, false))
                    // Order matters: the flag is cleared before stopConnection, and a
                    // dropped-connection stop leaves it true.
                    didConnectionDropped = false

                stopConnection()
                return START_NOT_STICKY
            }
            RECONNECT_WIREGUARD -> {
                (vpnServiceWrapper as? WireGuardServiceWrapper)?.reconnect()
            }
            else -> if (action != null) AppLogger.i("VPNManagerService", "VPNManagerService - unknown action received: $action")
        }
        // Start, autoconnect, reconnect and unknown actions keep the service sticky.
        return START_STICKY
    }

    /**
     * Example of the rewrite: "srv1-v6.zone" becomes "srv1.zone" and then "srv1-ds.zone"; only one
     * suffix kind is removed, with "-v4" checked first, and replace removes every occurrence of
     * it.
     */
    fun startConnection(username: String?, password: String?, gatewayIp: String?) {
        var gatewayIpTemp = gatewayIp
        // Status turns to CONNECTING before any resolve work, so the UI shows progress while the
        // host is looked up.
        onConnecting()

        // Remove the -v4 or -v6 suffix so the host can be resolved through the resolver
        if (gatewayIpTemp?.contains("-v4") == true) {
            gatewayIpTemp = gatewayIpTemp.replace("-v4", "")
        } else if (gatewayIpTemp?.contains("-v6") == true) {
            gatewayIpTemp = gatewayIpTemp.replace("-v6", "")
        }

        // Always replace gatewayIp with its DS version
        if (gatewayIpTemp != null) {
            // Kotlin's String replaceFirst treats its argument literally; with no dot in the name
            // the whole name is the prefix, so "srv1" becomes "srv1-ds".
            val address = gatewayIpTemp.substringBefore(".")
            gatewayIpTemp = gatewayIpTemp.replaceFirst(address, "$address-ds")
        }

        // Reuse an already resolved host if there is one
        val hostnameIp = hostnameIps[gatewayIpTemp!!]
        if (hostnameIp != null) {
            // The checks run in order: IPv6-only needs an IPv6 address, IPv4-only needs an IPv4
            // address, and IPv6-only is refused for the Strongswan wrapper even when an address
            // exists.
            val cachedProtocolType = AppState.getInternetProtocolType()
            if (cachedProtocolType == VPNTunnelInternetProtocol.IPv6_ONLY && hostnameIp.ipv6 == null) {
                showErrorAndDisconnect(getString(R.string.UI_settingsForm_General_ServerIPVersion_Error, "IPv6"))
                return
            } else if (cachedProtocolType == VPNTunnelInternetProtocol.IPv4_ONLY && hostnameIp.ip == null) {
                showErrorAndDisconnect(getString(R.string.UI_settingsForm_General_ServerIPVersion_Error, "IPv4"))
                return
            } else if (cachedProtocolType == VPNTunnelInternetProtocol.IPv6_ONLY && vpnServiceWrapper is StrongswanServiceWrapper) {
                showErrorAndDisconnect(getString(R.string.UI_settingsForm_General_ServerIPVersion_IKEv2))
                return
            }
            // When the device's current GeoIP result has no IPv6 address and the setting is
            // IPv6_PREFERRED, the IPv6 data is cleared before connecting.
            val data = GeoIPViewModel.data.value as GeoIpResponse?
            if (data?.ipv6Address.isNullOrEmpty() && (AppState.getInternetProtocolType() == VPNTunnelInternetProtocol.IPv6_PREFERRED)) {
                // Clear IPv6 addresses from object
                connect(username, password, hostnameIp.clearIPv6())
                return
            }
            connect(username, password, hostnameIp)
            return
        }

        // Resolving runs on the IO dispatcher; the result is handled on Main, where the toasts,
        // status updates and connect happen.
        AppScope.get().launch(Dispatchers.IO) {
            val response = ResolverRepository.instance().resolveUrl(gatewayIpTemp!!)
            withContext(Dispatchers.Main) {
                val internetProtocolType = AppState.getInternetProtocolType()
                if (response == null) {
                    // Fall back to the plain hostname when it could not be resolved
                    connect(username, password, HostnameIp(gatewayIp, null, null))
                } else if (internetProtocolType == VPNTunnelInternetProtocol.IPv6_ONLY && response.ipv6 == null) {
                    val errorString =
                        getString(R.string.UI_settingsForm_General_ServerIPVersion_Error, "IPv6")
                    showErrorAndDisconnect(errorString)
                } else if (internetProtocolType == VPNTunnelInternetProtocol.IPv4_ONLY && response.ip == null) {
                    val errorString =
                        getString(R.string.UI_settingsForm_General_ServerIPVersion_Error, "IPv4")
                    showErrorAndDisconnect(errorString)
                } else if (internetProtocolType == VPNTunnelInternetProtocol.IPv6_ONLY && vpnServiceWrapper is StrongswanServiceWrapper) {
                    val errorString = getString(R.string.UI_settingsForm_General_ServerIPVersion_IKEv2)
                    showErrorAndDisconnect(errorString)
                } else {
                    // Case hostname is null
                    if (response.hostname == null) {
                        // Without a hostname from the resolver, the original gateway string is
                        // used as the host name.
                        response.hostname = gatewayIp
                    }

                    val data = GeoIPViewModel.data.value as GeoIpResponse?
                    if (data?.ipv6Address.isNullOrEmpty() && (AppState.getInternetProtocolType() == VPNTunnelInternetProtocol.IPv6_PREFERRED)) {
                        // Clear IPv6 addresses from object
                        connect(username, password, response.clearIPv6())
                    } else {
                        connect(username, password, response)
                    }
                    // Only this success branch caches the result; the error branches leave the map
                    // unchanged.
                    hostnameIps[gatewayIpTemp!!] = response
                }
            }
        }
    }

    @Suppress("SameParameterValue")
    fun connect(username: String?, password: String?, hostnameIp: HostnameIp) {
        if (username == null || password == null) {
            vpnServiceWrapper?.disconnect()
            return
        }

        val server = AppState.getQuickServer() ?: AppState.getServer()
        if (server.exitServer != null || AppState.getDNSFilter().isEnabled()) {

            // Add WireGuard authentication, if access token is missing
            if (AppState.getAccessToken() == null) {
                // The auth data uses the part of the current VPN server name before its first dot
                // together with the stored credentials.
                val authWrapper = WireGuardAuthWrapper(AppState.getVpnServer().substringBefore("."), Constants.VPN_REMOTE_ID, AppState.getUserName(), AppState.getUserPassword(), null, null, null, null)
                // Uses the stored gatewayIp field, or an empty string when it is null.
                WireGuardRepository.instance().getWireGuardAccessToken(gatewayIp ?: "", authWrapper, object : BaseRepository.APIResponse<String> {
                    override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                        val responseWrapperData = responseWrapper.data
                        if (responseWrapperData != null) {
                            AppState.saveAccessToken(responseWrapperData)
                        }

                        vpnServiceWrapper?.connect(username, password, hostnameIp)
                    }
                })
                return
            }
        }

        vpnServiceWrapper?.connect(username, password, hostnameIp)
    }

    private fun stopConnection() {
        // Status turns to DISCONNECTING before the wrapper is asked to disconnect.
        onDisconnecting()
        try {
            vpnServiceWrapper?.disconnect()
            // Removes the foreground notification once the wrapper has been told to disconnect.
            stopForeground(true)
        } catch (e: NullPointerException) {
            // A NullPointerException is only logged; any other exception is also published as a
            // VPN error.
            AppLogger.i("VPNManagerService", "Exception occured while disconnecting Strongswan VPN sevice. ${e.localizedMessage}")
        } catch (e: Exception) {
            val errorMsg = e.message
            AppLogger.i("VPNManagerService", "Exception occured while disconnecting Strongswan VPN sevice. ${e.localizedMessage}")
            showVpnError(errorMsg ?: "")
        }
    }

    /**
     * Called by ReconnectInteractor; if the selected server is blocked, it resets to the default
     * and reloads the gateway and credentials from AppState, otherwise it retries with the values
     * from the last command.
     */
    override fun retryConnection() {
        val server = AppState.getQuickServer() ?: AppState.getServer()
        if (server.noConnect || server.exitServer?.noConnect == true) {
            AppState.saveQuickServer(null)
            AppState.save(DataUtil.getDefaultVpnServer())
            gatewayIp = AppState.getVpnServer()
            username = AppState.getUserName()
            password = AppState.getUserPassword()
        }

        startConnection(username, password, gatewayIp)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is not offered; the service is driven only through start intents.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // The resolver cache lasts only as long as this service instance.
        hostnameIps.clear()
    }

    override fun onDestroy() {
        AppLogger.i("VPNManagerService", "onDestroy")
        // Detaches from ReconnectInteractor so it no longer calls back into a destroyed service.
        ReconnectInteractor.instance().reconnectListener = null
        super.onDestroy()
    }

    /* VPN Listener Events */

    // Step 1
    override fun onConnecting() {
        VpnViewModel.status.value = ConnectionState.CONNECTING
        AppLogger.i("VPNManagerService", "Connecting to VPN")
    }

    // Step 2
    override fun onConnected(skipMultihop: Boolean) {
        // When multihop is skipped, the connection is finished at once with an empty response and
        // no multihop API call is made.
        if (skipMultihop) {
            onVpnConnected(ResponseWrapper(null, null))
            return
        }

        VpnServersRepository.instance().callMultihopAPI(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                onVpnConnected(responseWrapper)
            }
        })
    }

    // Step 3
    private fun onVpnConnected(responseWrapper: ResponseWrapper<out Boolean?>) {
        // Marks the session as connected and dropped-prone: any later stop without the dropped
        // flag clears this again.
        didConnectionDropped = true
        isConnected = true

        ReconnectInteractor.instance().onConnectionEstablished()
        AppUtil.updateWidgets(true)
        VpnViewModel.status.value = ConnectionState.CONNECTED
        AppLogger.i("VPNManagerService", "VPN connected")

        // A multihop error code is published as an int, but the connection still counts as
        // connected.
        if (responseWrapper.error?.code != null) {
            VpnViewModel.multihopInvalidated.value = responseWrapper.error!!.code!!.toInt()
        }

        // The DNS filter request is made after every connection; only its error code is published.
        VpnServersRepository.instance().enableDNSFilter(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                if (responseWrapper.error?.code != null) {
                    VpnViewModel.dnsFilterInvalidated.value = responseWrapper.error!!.code!!.toInt()
                }
            }
        })
    }

    override fun onDisconnecting() {
        VpnViewModel.status.value = ConnectionState.DISCONNECTING
        AppLogger.i("VPNManagerService", "Disconnecting from VPN")
    }

    override fun onDisconnected() {
        // Clears the flag that autoconnect requests report to ReconnectInteractor.
        isConnected = false
        AppUtil.updateWidgets(false)
        VpnViewModel.status.value = ConnectionState.DISCONNECTED
        AppLogger.i("VPNManagerService", "VPN disconnected")
    }

    override fun onVpnError(message: RequestError?) {
        // A null message or a null error text gives an empty error string.
        val errorString = if (message?.error != null) message.error!! else ""
        showVpnError(errorString)
    }

    override fun onAuthError(message: String) {
        // Auth failures are passed to ReconnectInteractor; no error text is published here.
        ReconnectInteractor.instance().onConnectionFailed()
    }

    override fun disconnectVpn() {
        stopConnection()
    }

    private fun showVpnError(message: String) {
        VpnViewModel.vpnError.value = message
    }

    private fun showErrorAndDisconnect(message: String) {
        // Shows the message, stops the connection, then sets DISCONNECTED and updates the widgets
        // directly after the stop.
        showCustomToast(message, Toast.LENGTH_LONG)
        disconnectVpn()
        onDisconnected()
    }
}
