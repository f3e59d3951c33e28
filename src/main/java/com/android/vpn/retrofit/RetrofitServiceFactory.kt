package com.android.vpn.retrofit

import android.os.Handler
import android.os.Looper
import com.android.vpn.MyApplication
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.utils.APIUtil
import com.android.vpn.utils.DataUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the API hosts.
 *
 * The main API client comes from [NetworkClientModule.createClient]: it pins the host of
 * DataUtil.baseIp and checks host names against baseIp and baseUrl as they were when it was made,
 * so it is cached until [resetHttpClient], which callers run after new pins or endpoints arrive.
 * Every service parses JSON with Gson, messages through [MessageDeserializer].
 */
class RetrofitServiceFactory private constructor() {

    private var httpClient: OkHttpClient? = null
    private var plainClient: OkHttpClient? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(MessageResponse::class.java, MessageDeserializer())
        .create()

    /**
     * The main API on DataUtil.baseIp. The client's interceptor sends the authority of
     * DataUtil.baseUrl as Host whenever the two differ.
     */
    fun get(): APIUtil.APIService = build(client(), DataUtil.getBaseIp())

    /**
     * The main API on an explicit endpoint pair, as the online check probes it: pinned for the
     * host of [baseIp], and accepting a certificate for either host.
     */
    fun get(baseIp: String, baseHost: String): APIUtil.APIService {
        val client = client().newBuilder()
            .certificatePinner(CertificatePinnerModule.getCertificatePinner(baseIp))
            .hostnameVerifier(NetworkClientModule.getHostnameVerifier(baseIp, baseHost))
            .build()
        return build(client, baseIp)
    }

    /**
     * The API service over a client that the caller built (trust, pins and headers are its own).
     * Every API method returns a Retrofit Call, so no Rx call adapter is added and
     * [useLegacyRx] selects nothing.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getCustom(client: OkHttpClient, url: String, useLegacyRx: Boolean): APIUtil.APIService =
        build(client, url)

    /**
     * The TV and FAQ service on [url]; null when [url] is not an HTTP(S) URL. It is a host of its
     * own, so it goes over a plain client: no API pins and no API Host header.
     */
    fun getAndroidTV(url: String): APIUtil.TVService? = try {
        build(plain(), url)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * The support ticket service. Its host is the main API's name (DataUtil.baseUrl), over the
     * main API client.
     */
    val support: APIUtil.ContactSupportService
        get() = build(client(), DataUtil.getBaseUrl())

    /** Drops the cached clients; the next call builds them from the current pins and endpoints. */
    @Synchronized
    fun resetHttpClient() {
        httpClient = null
        plainClient = null
    }

    @Synchronized
    private fun client(): OkHttpClient =
        httpClient ?: NetworkClientModule.createClient(MyApplication.get()).also { httpClient = it }

    @Synchronized
    private fun plain(): OkHttpClient =
        plainClient ?: OkHttpClient.Builder()
            .connectTimeout(8_000, TimeUnit.MILLISECONDS)
            .build()
            .also { plainClient = it }

    private inline fun <reified T> build(client: OkHttpClient, url: String): T =
        Retrofit.Builder()
            // Retrofit wants a base URL that ends in "/"; the API paths are absolute anyway.
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .client(client)
            // callbacks run on the main thread, as Retrofit does on a device
            .callbackExecutor { mainHandler.post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(T::class.java)

    companion object {
        private var sharedInstance: RetrofitServiceFactory? = null

        @JvmStatic
        @Synchronized
        fun instance(): RetrofitServiceFactory {
            if (sharedInstance == null) {
                sharedInstance = RetrofitServiceFactory()
            }
            return sharedInstance!!
        }
    }
}
