/*
 * Builds the app's OkHttp client and a separate TLS context. createClient combines a pinner for
 * the base IP's host, a hostname verifier limited to the base IP and base URL hosts, and the
 * shared cache. It also adds an interceptor that rewrites the User-Agent, Connection and Host
 * headers on each request and logs its timing. getSSLContext makes a trust store that holds only
 * the configured leaf certificates. The sanitized user agent is computed once and reused.
 */
package com.android.vpn.retrofit

import android.content.Context
import android.net.Uri
import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer

object NetworkClientModule {

    const val USER_AGENT_HEADER = "User-Agent"
    const val HOST = "Host"
    const val ONLINE = "Online"
    private var cachedUserAgent: String? = null
    val USER_AGENT_SUFFIX = BuildUtil.getUserAgentSuffix()

    fun createClient(context: Context): OkHttpClient {
        val interceptor = Interceptor { chain -> interceptRequest(context, chain) }

        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE makes this interceptor log nothing; the timing logs come from
        // interceptRequest.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        return OkHttpClient.Builder()
                .connectTimeout(8_000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .certificatePinner(CertificatePinnerModule.getCertificatePinner(DataUtil.getBaseIp()))
                .hostnameVerifier(getHostnameVerifier(DataUtil.getBaseIp(), DataUtil.getBaseUrl()))
                .addInterceptor(interceptor)
                .addInterceptor(loggingInterceptor).apply {
                    this.cache(CacheModule[context])
                }.build()
    }

    fun getSSLContext(): Pair<SSLContext, X509TrustManager> {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)

        val certificateFactory: CertificateFactory = CertificateFactory.getInstance("X.509")

        // Built-in leaves win, and the AppState list is used only when Constants.LEAVES is empty.
        // Each certificate string becomes an entry named by its index: ca0, ca1 and so on.
        val leaves = Constants.LEAVES.ifEmpty {
            AppState.getLeaves()
        }

        for ((index, leaf) in leaves.withIndex()) {
            Buffer().writeUtf8(leaf).inputStream().use {
                val cert = certificateFactory.generateCertificate(it) as X509Certificate
                keyStore.setCertificateEntry("ca${index}", cert)
            }
        }

        val trustFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }

        val context = SSLContext.getInstance("TLS")
        context.init(null, trustFactory.trustManagers, null)

        return Pair(context, trustFactory.trustManagers[0] as X509TrustManager)
    }

    private fun matchesAnyHost(ss: Array<out String>, hostname: String, session: SSLSession): Boolean {
        // Entries that parse with a host are reduced to that host; others, such as bare IPs, are
        // used as they are.
        val hosts = ss.map { Uri.parse(it).host ?: it }

        // The peer hostname must equal one of the hosts, ignoring case. The certificate must then
        // pass the platform verifier for at least one host, which need not be the same one.
        if (hosts.none { it.equals(hostname, ignoreCase = true) }) return false

        val verifier = HttpsURLConnection.getDefaultHostnameVerifier()
        return hosts.any { verifier.verify(it, session) }
    }

    fun getHostnameVerifier(vararg urls: String): HostnameVerifier = HostnameVerifier { hostname, session ->
        matchesAnyHost(urls, hostname, session)
    }

    private fun interceptRequest(context: Context, chain: Interceptor.Chain): Response {
        val request = chain.request()

        val newRequestBuilder = request.newBuilder()

        val userAgent = getUserAgent()
        newRequestBuilder.removeHeader(USER_AGENT_HEADER)
        newRequestBuilder.addHeader(USER_AGENT_HEADER, userAgent + USER_AGENT_SUFFIX + AppUtil.getVersion(context))
        newRequestBuilder.removeHeader("Connection")

        // host holds the encoded path. /ip gets Connection Close and every other path gets
        // Keep-Alive.
        val host = request.url.encodedPath
        if (host != "/ip") newRequestBuilder.addHeader("Connection", "Keep-Alive") else
            newRequestBuilder.addHeader("Connection", "Close")

        val isOnline = host == "/online"

        val baseUrl = DataUtil.getBaseUrl()

        newRequestBuilder.removeHeader(HOST)

        // Requests to the base IP carry the base URL's authority as Host
        if (DataUtil.getBaseIp() != baseUrl && !isOnline) {
            // When the base IP equals the base URL, or the path is /online, no Host is added, so
            // OkHttp supplies its own.
            newRequestBuilder.addHeader(HOST, Uri.parse(baseUrl).authority!!)
        }

        // The timing covers only chain.proceed. The log is built from the original request, not
        // the rewritten one.
        val t1 = System.nanoTime()
        val response = chain.proceed(newRequestBuilder.build())
        val t2 = System.nanoTime()

        val logResponse = AppUtil.getInterceptorResponse(request, response, t2 - t1)

        AppLogger.i("Interceptor", logResponse)

        return response
    }

    fun getUserAgent(): String {
        if (cachedUserAgent == null) {
            // NFD splits accented letters into a base letter plus a mark, and the regex then
            // strips every non-ASCII char, so é becomes e.
            cachedUserAgent = Normalizer.normalize(System.getProperty("http.agent"), Normalizer.Form.NFD)
                    .replace("[^\\x00-\\x7F]".toRegex(), "")
        }

        return cachedUserAgent!!
    }
}
