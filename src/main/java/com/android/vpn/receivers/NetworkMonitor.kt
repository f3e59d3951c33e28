package com.android.vpn.receivers

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.errors.APIError
import com.android.vpn.errors.BadRequestError
import com.android.vpn.errors.ForbiddenError
import com.android.vpn.errors.InternalError
import com.android.vpn.errors.NoNetworkError
import com.android.vpn.errors.NotFoundError
import com.android.vpn.errors.RequestRejectedError
import com.android.vpn.errors.UnauthorizedError
import com.android.vpn.models.AppNetworkCapabilities
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.GeoIpRepository
import com.android.vpn.services.NetworkSchedulerService
import com.android.vpn.services.VpnManagerService
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.GeoIPViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * class to detect the network changes and trigger the auto connection
 */
class NetworkMonitor : ConnectivityManager.NetworkCallback {

    /**
     * context and connectivity manager default initialize purpose
     * @param context initialize the app context and connectivity manager for reuse
     */
    constructor(context: Context) : this() {
        // Use this constructor for monitoring. With the no-argument one, context and manager stay
        // uninitialized and any access throws UninitializedPropertyAccessException, which register
        // and unregister only log.
        this.context = context
        manager = context.getSystemService(
            ConnectivityManager::class.java,
        )!!
    }

    /**
     * default constructor to build the object without being null
     */
    constructor() : super()

    /* context: application context */
    private lateinit var context: Context

    /**
     * the network request used to monitor the network changes
     */
    private val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build()

    /* the first onAvailable after creation is discarded */
    private var skipFirstAvailable: Boolean = true

    /**
     * check for connectivity
     */
    private lateinit var manager: ConnectivityManager

    /**
     * network available callback
     * will let us know when the network is available.
     * @param network notification for the available network
     */
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        //first call will be discarded
        if (skipFirstAvailable) {
            // The flag is never set back to true, so only the very first callback of this instance
            // is dropped, including one forwarded by onLost.
            skipFirstAvailable = false
            return
        }
        // Handling runs on the IO dispatcher so the callback returns at once. Each call starts its
        // own coroutine, so several can run at the same time.
        AppScope.get().launch(Dispatchers.IO) {
            //some debouncing, wait until the network changes settle and then look for connections
            delay(500)
            // Capabilities are read after the 500 ms wait, so they describe the network at that
            // moment. A network already gone yields null, which is passed on to
            // AppNetworkCapabilities unchanged.
            val networkCapabilities = manager.getNetworkCapabilities(network)
            val connectCapabilities = AppNetworkCapabilities(networkCapabilities)
            if (!connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                // The log line is written only while the application instance held by weakSelf is
                // still alive.
                val weakSelf = MyApplication.weakSelf
                weakSelf?.get()?.let {
                    AppLogger.i(
                        "NetworkMonitor",
                        "Connected to internet",
                    )
                }
            }
            NotificationUtil.createOrUpdatedConnectionNotification()
            // The IP refresh is tried on every handled network, whether or not auto-connect then
            // reacts.
            if (shouldRefreshIp(connectCapabilities)) {
                refreshIP()
            }
            val serverData = AppState.getAutoMode()
            AppLogger.i("NetworkMonitor", "Received $serverData")
            // vpn networks are only handled when the connection dropped
            if (!connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || VpnManagerService.didConnectionDropped) {
                val weakSelf = MyApplication.weakSelf
                weakSelf?.get()?.let {
                    // Nothing happens when there is neither an available connection nor a
                    // connected VPN.
                    if (AutoConnectUtil.connectionAvailable() || MyApplication.isVpnConnected) {
                        // The order matters: a dropped connection with the kill switch on
                        // reconnects first, ahead of any scan. Wifi is checked before cellular
                        // when both transports are present.
                        if (VpnManagerService.didConnectionDropped && AppState.killSwitchEnabled() && !MyApplication.isVpnConnected) {
                            VpnManagerService.checkAutoConnection(context, true)
                            AppLogger.i(
                                "NetworkMonitor",
                                "killswitch activated, connection started",
                            )
                        } else if (connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                            !connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                            AutoConnectUtil.isDeviceConnectedToWifi() &&
                            AppState.isAutoConnectEnabled()
                        ) {
                            // Wifi needs both the transport on this network and the device-wide
                            // wifi check. Mobile below needs only the transport and auto-connect.
                            NetworkSchedulerService.scanWifi(context)
                        } else if (connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                            !connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                            AppState.isAutoConnectEnabled()
                        ) {
                            NetworkSchedulerService.scanMobile(context)
                        }
                    }
                }
            }
        }
    }

    /**
     * this checks if the ip refresh is necessary
     * @param connectCapabilities connect capabilities received from the network
     */
    private fun shouldRefreshIp(connectCapabilities: AppNetworkCapabilities): Boolean {
        // quickServer takes precedence over server whenever it is set.
        val server = AppState.getQuickServer() ?: AppState.getServer()
        // This is true when no exit hostname is known, when a wifi or cellular network without VPN
        // appears, or when a network has only the VPN transport. Example: VPN plus wifi together
        // returns false once a hostname exists.
        return server.exitServer?.hostname == null || (
            (
                connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                ) &&
                !connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            ) ||
            (
                !connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                    connectCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                )
    }

    /**
     * network lost callback
     * will let us know when the network is not available.
     * @param network the lost network which is passed back to client
     */
    override fun onLost(network: Network) {
        super.onLost(network)
        // A lost network with another connection still up goes through the skip-first flag and the
        // 500 ms wait. The lost network itself is passed on, so its capabilities may no longer be
        // readable.
        if (AutoConnectUtil.connectionAvailable()) {
            // a connection is still available, handle it like a new network
            onAvailable(network)
        } else {
            AppLogger.i(
                "NetworkMonitor",
                "Disconnected from internet",
            )
        }
    }

    /**
     * start the network monitoring component
     */
    @SuppressLint("LogNotTimber")
    fun register() {
        try {
            // Registration failures are logged and swallowed, so the caller gets no signal that
            // monitoring did not start.
            manager.registerNetworkCallback(networkRequest, this)
        } catch (e: Exception) {
            Log.e("NetworkMonitor register", e.message ?: "")
        }
    }

    /**
     * stop the network monitoring component
     */
    @SuppressLint("LogNotTimber")
    fun unregister() {
        try {
            // Unregistering a callback that was never registered throws IllegalArgumentException,
            // which lands here and is only logged.
            manager.unregisterNetworkCallback(this)
        } catch (e: Exception) {
            Log.e("NetworkMonitor unregister", e.message ?: "")
        }
    }

    companion object {
        /**
         * fetch the current ip information wrt the network, once the network is available
         */
        fun refreshIP() {
            AppLogger.i("GeoIP", "GeoIP called from NetworkMonitor")
            GeoIPViewModel.loading.value = true
            GeoIpRepository.instance().getGeoIp(object : BaseRepository.APIResponse<GeoIpResponse> {
                override fun onResponse(responseWrapper: ResponseWrapper<GeoIpResponse>) {
                    // When data is present it wins, and any error carried alongside it is ignored.
                    if (responseWrapper.data != null) {
                        GeoIPViewModel.data.value = responseWrapper.data
                        //check if we should connect to the best server
                        AppState.checkBestLocation()
                    } else {
                        GeoIPViewModel.loading.value = false
                        // With both data and error null, nothing changes beyond clearing loading.
                        responseWrapper.error?.run {
                            when (this) {
                                is ForbiddenError -> {
                                    BaseViewModel.forbiddenError.value = true
                                }

                                is APIError -> {
                                    BaseViewModel.apiError.value = true
                                }

                                is NoNetworkError -> {
                                    BaseViewModel.noNetworkError.value = true
                                }

                                is BadRequestError, is UnauthorizedError, is RequestRejectedError, is NotFoundError -> {
                                    BaseViewModel.unknownError.value = this
                                }

                                is InternalError -> {
                                    BaseViewModel.unknownError.value = this
                                }

                                else -> {
                                    // A missing code counts as 0 and clears the data. 4xx and 5xx
                                    // codes are reported: 503 / 100 = 5 is reported, while 302 /
                                    // 100 = 3 clears the data.
                                    val statusCode = this.code ?: 0
                                    if (statusCode / 100 == 4 || statusCode / 100 == 5) {
                                        BaseViewModel.unknownError.value = this
                                    } else {
                                        GeoIPViewModel.data.value = null
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }
}
