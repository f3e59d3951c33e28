package com.android.vpn.repositories

import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.retrofit.NetworkClientModule
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AppUtil
import com.android.vpn.viewmodels.BaseViewModel
import java.io.BufferedReader
import java.net.URL
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This repository fetches current geo locations data from the geoip servers.
 *
 * Tries to fetch data from VPN Servers first and if not successful it then fetches locations from
 * public APIs depending on the VPN connectivity settings.
 */
class GeoIpRepository : BaseRepository() {
    private var httpClient: OkHttpClient? = null
    private var listener: APIResponse<GeoIpResponse>? = null
    private var loading = false

    /**
     * Handle server errors.
     *
     * If any server errors (5xx) occurs it shows an alert to user to process
     * the request later by using a count down timer.
     *
     * @param error A [RequestError] instance.
     */
    private fun handleServerError(error: RequestError) {
        loading = false
        showAlertWithCountDown(error.code ?: 0) { this.getGeoIp(this.listener) }
    }

    /**
     * Get GeoIP information.
     *
     * This function tries to get client's public geo information.
     *
     * @param listener A [APIResponse] instance. Response is handled via a callback.
     */
    fun getGeoIp(listener: APIResponse<GeoIpResponse>?) {
        // API is already fetching the request, then return.
        if (loading) {
            return
        }

        loading = true
        this.listener = listener

        if (MyApplication.isVpnConnected) {
            fetchFromVpnServer(listener)
        } else {
            fetchFromPublicApi(listener)
        }
    }

    /**
     * Fetches data from a publicly accessible API.
     */
    fun fetchFromPublicApi(listener: APIResponse<GeoIpResponse>?) {
        val service = RetrofitServiceFactory.instance().get()
        val call: Call<GeoIpResponse> = service.getGeoIp()
        call.enqueue(object : Callback<GeoIpResponse> {
            override fun onFailure(call: Call<GeoIpResponse>, t: Throwable) {
                if (!isApiReachable(t)) {
                    checkEndpoints(t)
                    return
                }

                listener?.onResponse(
                    ResponseWrapper(
                        null, getError(t, MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))
                    )
                )
                loading = false
            }

            override fun onResponse(call: Call<GeoIpResponse>, response: Response<GeoIpResponse>) {
                BaseViewModel.apiSuccess.value = true
                if (response.isSuccessful) {
                    loadIpv6Address(response.body())
                } else {
                    val error = getError(response)
                    when (error) {
                        is Code5xxError -> {
                            handleServerError(error)
                        }

                        else -> {
                            listener?.onResponse(ResponseWrapper(null, error))
                        }
                    }
                    loading = false
                }
            }
        })
    }

    /**
     * Fetches data from VPN Servers.
     *
     * We first fetch data from our own VPN servers. In case the request fails,
     * we fall back to the public APIs.
     */
    fun fetchFromVpnServer(listener: APIResponse<GeoIpResponse>?) {
        ensureHttpClient()

        RetrofitServiceFactory.instance().getCustom(
            httpClient!!, "https://vpn.provider.example:4321", useLegacyRx = false
        ).getGeoIpVPN().enqueue(object : Callback<GeoIpResponse> {
            override fun onFailure(call: Call<GeoIpResponse>, t: Throwable) {
                fetchFromPublicApi(listener)
            }

            override fun onResponse(call: Call<GeoIpResponse>, response: Response<GeoIpResponse>) {
                BaseViewModel.apiSuccess.value = true
                if (response.isSuccessful) {
                    loadIpv6Address(response.body())
                } else {
                    val error = getError(response)
                    listener?.onResponse(ResponseWrapper(null, error))
                    loading = false
                }
            }
        })
    }

    /**
     * Ensures the HTTP client is initialized for custom RETROFIT Requests.
     */
    fun ensureHttpClient() {
        if (httpClient == null) {
            val sslContext = NetworkClientModule.getSSLContext()
            httpClient = OkHttpClient.Builder()
                .connectTimeout(8000L, TimeUnit.MILLISECONDS)
                .addInterceptor { chain: Interceptor.Chain ->
                    val request = chain.request()
                    val newBuilder = request.newBuilder()
                    val newRequest = newBuilder.header(
                        "User-Agent",
                        NetworkClientModule.getUserAgent() + NetworkClientModule.USER_AGENT_SUFFIX + AppUtil.getVersion(
                            MyApplication.get())
                    ).method(request.method, request.body).build()
                    val t1 = System.nanoTime()
                    val response = chain.proceed(newRequest)
                    val t2 = System.nanoTime()
                    AppLogger.i(
                        "Vpn Servers Interceptor", AppUtil.getInterceptorResponse(newRequest, response, (t2 - t1))
                    )

                    response
                }.build().newBuilder().sslSocketFactory(
                    sslContext.first.socketFactory, sslContext.second
                ).build()
        }
    }

    override fun onOnlineChecked() {
        loading = false
        getGeoIp(listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        loading = false
    }

    /**
     * Looks up the client's IPv6 address, then delivers the response on the main thread.
     */
    fun loadIpv6Address(
        response: GeoIpResponse?,
    ) {
        AppScope.get().launch(Dispatchers.IO) {
            val url = URL("https://v6.myipstack.com")
            var ipv6 = ""
            var bufferedReader: BufferedReader? = null
            var connection: HttpsURLConnection? = null
            runCatching {
                connection = url.openConnection() as? HttpsURLConnection
                connection?.setRequestProperty(
                    "User-Agent",
                    NetworkClientModule.getUserAgent() + NetworkClientModule.USER_AGENT_SUFFIX + AppUtil.getVersion(MyApplication.get())
                )
                connection?.requestMethod = "GET"
                connection?.connectTimeout = 2000
                connection?.readTimeout = 3000

                val input = connection?.inputStream
                bufferedReader = input?.bufferedReader()
                bufferedReader?.forEachLine {
                    ipv6 += it
                }

                response?.ipv6Address = ipv6
            }.onFailure {
                AppLogger.i("GeoIpRepository", it.localizedMessage ?: "IPv6 error")
            }
            connection?.disconnect()

            withContext(Dispatchers.Main) {
                listener?.onResponse(ResponseWrapper(response, null))
                loading = false
            }
        }
    }

    companion object {
        /**
         * Returns a GeoIpRepository instance.
         */

        private var sInstance: GeoIpRepository? = null

        fun instance(): GeoIpRepository {
            if (null == sInstance) {
                sInstance = GeoIpRepository()
            }
            return sInstance!!
        }

    }
}
