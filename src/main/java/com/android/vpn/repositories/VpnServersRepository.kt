/*
 * Sends multihop redirect and DNS-filter requests to a fixed VPN API host and fetches DNS
 * categories from the current VPN server, reporting each outcome to an APIResponse listener as a
 * ResponseWrapper. initClients lazily builds two OkHttp clients from a shared base that sets the
 * User-Agent and logs timing: one with a custom SSL context and one with a certificate pinner.
 * Each request method calls initClients before it dereferences a client. Redirect and DNS-filter
 * calls retry transport failures up to twice, then report code 405. The companion object hands out
 * a shared instance.
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.errors.APIError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.DNSCategory
import com.android.vpn.models.wrappers.MultihopWrapper
import com.android.vpn.receivers.NetworkMonitor
import com.android.vpn.retrofit.CertificatePinnerModule
import com.android.vpn.retrofit.NetworkClientModule
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AppUtil
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VpnServersRepository : BaseRepository() {
    /**
     * Built with the socket factory and trust manager from NetworkClientModule.getSSLContext; used
     * for the redirect and DNS-filter calls.
     */
    internal var sslClient: OkHttpClient? = null
    /**
     * Pins certificates for the provider's wildcard domain; used only by getDNSCategories.
     */
    private var pinnedClient: OkHttpClient? = null

    internal fun initClients() {
        // Returns early only when both clients exist; if just one is null, the base client is
        // rebuilt and only the missing client is assigned by the checks below.
        if (sslClient != null && pinnedClient != null)
            return

        val sslContext = NetworkClientModule.getSSLContext()

        val client = OkHttpClient.Builder()
            .connectTimeout(8000, TimeUnit.MILLISECONDS)
            .addInterceptor(Interceptor { chain: Interceptor.Chain ->
                var request = chain.request()
                // header replaces any User-Agent already on the request; method and body are
                // copied unchanged.
                val newRequest = request.newBuilder()
                    .header(
                        "User-Agent",
                        NetworkClientModule.getUserAgent() + NetworkClientModule.USER_AGENT_SUFFIX
                                + AppUtil.getVersion(MyApplication.get())
                    )
                    .method(request.method, request.body).build()
                val request1 = newRequest
                // The nanosecond difference around proceed is the round-trip time handed to
                // getInterceptorResponse for logging.
                val t1 = System.nanoTime()
                val response = chain.proceed(newRequest)
                val t2 = System.nanoTime()
                AppLogger.i(
                    "Vpn Servers Interceptor",
                    AppUtil.getInterceptorResponse(request1, response, t2 - t1)
                )
                response
            })
            .build()

        if (sslClient == null) {
            // Derived from the base client, so it keeps the interceptor and timeout and reuses the
            // base client's hostname verifier.
            sslClient = client.newBuilder().sslSocketFactory(
                sslContext.first.socketFactory,
                sslContext.second
            ).hostnameVerifier(client.hostnameVerifier)
                .build()
        }

        if (pinnedClient == null) {
            pinnedClient = client.newBuilder()
                .certificatePinner(CertificatePinnerModule.getPatternCertificatePinner("*.provider.example"))
                .build()
        }
    }

    override fun onOnlineChecked() {}
    override fun reachedEndOfList(error: String) {}

    fun callMultihopAPI(listener: APIResponse<Boolean>) {
        // A quick server, when present, takes precedence over the regular server.
        val server = AppState.getQuickServer() ?: AppState.getServer()
        val hostname = server.exitServer?.hostname
        // Without an exit hostname there is nothing to redirect, and this is reported as success
        // without a network call.
        if (hostname == null) {
            listener.onResponse(ResponseWrapper(true, null))
            return
        }
        val accessToken = AppState.getAccessToken()
        // A null or empty token yields error code 405 immediately, with no request sent.
        if (accessToken.isNullOrEmpty()) {
            listener.onResponse(ResponseWrapper(null, APIError("Error", 405)))
        } else {
            AppScope.get().launch(Dispatchers.IO) {
                // Waits one second on the IO dispatcher before sending the redirect.
                delay(1000)
                redirectMultihop(
                    MultihopWrapper(accessToken!!, server.exitServer!!.hostname),
                    listener
                )
            }
        }
    }

    fun redirectMultihop(
        request: MultihopWrapper,
        listener: APIResponse<Boolean>,
        timesRetried: Int = 0,
    ) {
        initClients()
        RetrofitServiceFactory.instance().getCustom(
            sslClient!!,
            "https://vpn.provider.example:4321",
            false
        ).redirectMultihop(request).enqueue(object : Callback<Any?> {
            override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                if (response.isSuccessful) {
                    listener.onResponse(ResponseWrapper(true, null))
                } else {
                    listener.onResponse(
                        ResponseWrapper(null, APIError("Error", response.code()))
                    )
                }
                // Runs after every HTTP response, successful or not; on transport failure it runs
                // only once retries are exhausted.
                NetworkMonitor.refreshIP()
            }

            override fun onFailure(call: Call<Any?>, t: Throwable) {
                // Attempts carry timesRetried 0, 1 and 2; the third failure, at 2, stops retrying,
                // so at most three requests are sent.
                if (timesRetried < 2) {
                    redirectMultihop(request, listener, timesRetried + 1)
                } else {
                    listener.onResponse(ResponseWrapper(null, APIError("Error", 405)))
                    NetworkMonitor.refreshIP()
                }
            }
        })
    }

    fun enableDNSFilter(listener: APIResponse<Boolean>, timesRetried: Int = 0) {
        var dnsFilter = AppState.getDNSFilter()
        // This early return, like the exit-server or stream one below, leaves the listener
        // uncalled.
        if (!dnsFilter.isEnabled()) return
        val server = AppState.getQuickServer() ?: AppState.getServer()
        if (server.exitServer != null || server.isStream)
            return

        initClients()

        // Fields are written directly onto the object returned by getDNSFilter before it is sent;
        // a missing token becomes an empty string.
        dnsFilter.accessToken = AppState.getAccessToken() ?: ""
        // In basic mode every advanced option is switched off and the risk, whitelist and
        // blacklist collections are emptied before sending.
        if (!dnsFilter.advanced) {
            dnsFilter.forceDns = false
            dnsFilter.trackers = false
            dnsFilter.safeSearch = false
            dnsFilter.malicious = false
            dnsFilter.risk.clear()
            dnsFilter.whitelist.clear()
            dnsFilter.blacklist.clear()
        }
        val url = "https://vpn.provider.example:4321"
        RetrofitServiceFactory.instance().getCustom(sslClient!!, url, false)
            .enableDNSFilter(dnsFilter).enqueue(object : Callback<Any?> {
                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    if (response.isSuccessful) {
                        listener.onResponse(ResponseWrapper(true, null))
                        return
                    }
                    // A 403 clears the saved access token, and the error code is still passed to
                    // the listener.
                    if (response.code() == 403) {
                        AppState.saveAccessToken(null)
                    }
                    listener.onResponse(
                        ResponseWrapper(null, APIError("Error", response.code()))
                    )
                }

                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    if (timesRetried < 2) {
                        enableDNSFilter(listener, timesRetried + 1)
                    } else {
                        listener.onResponse(ResponseWrapper(null, APIError("Error", 405)))
                    }
                }
            })
    }

    fun getDNSCategories(listener: APIResponse<List<DNSCategory>>?) {
        // The host comes from AppState.getVpnServer, and the request uses the pinned client rather
        // than the SSL client.
        val url = "https://" + AppState.getVpnServer()
        initClients()
        val client = RetrofitServiceFactory.instance().getCustom(pinnedClient!!, url, false)
        val call = client.getDNSCategories()
        call.enqueue(object : Callback<List<DNSCategory>?> {
            override fun onResponse(call: Call<List<DNSCategory>?>, response: Response<List<DNSCategory>?>) {
                if (response.isSuccessful) {
                    // The body is passed through as-is and may be null even on success.
                    listener?.onResponse(ResponseWrapper(response.body(), null))
                } else {
                    listener?.onResponse(
                        ResponseWrapper(null, APIError("Error", response.code()))
                    )
                }
            }

            override fun onFailure(call: Call<List<DNSCategory>?>, t: Throwable) {
                // Unlike the other calls, a transport failure here is not retried and is reported
                // as 405.
                listener?.onResponse(ResponseWrapper(null, APIError("Error", 405)))
            }
        })
    }

    companion object {
        var repo: VpnServersRepository? = null

        /**
         * Creates the repository on the first call and returns that one afterwards; repo is public
         * and can be replaced from outside.
         */
        fun instance(): VpnServersRepository {
            if (null == repo) repo = VpnServersRepository()
            return repo!!
        }
    }
}
