/*
 * Downloads, verifies and caches a list of alternative API endpoints, and fetches network settings
 * from the current base address. getListOfAlternativeEndpoints requests one endpoint-list URL with
 * this object as the OkHttp callback. onResponse decrypts the body, checks its JWT signature
 * against an embedded EC key, decodes the "content" claim and passes it to parseEndpoints.
 * parseEndpoints fills the shared URL and IP lists and registers certificate pins. onFailure steps
 * through ApiConstants.ALTERNATIVE_ENDPOINTS_LIST in order until one source succeeds or the list
 * runs out; isLoading and callback are shared state across this chain.
 */
package com.android.vpn.onlineCheck

import android.net.Uri
import android.util.Base64
import com.android.vpn.AppState
import com.android.vpn.Constants
import com.android.vpn.MyApplication
import com.android.vpn.constants.ApiConstants
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.retrofit.CertificatePinnerModule
import com.android.vpn.retrofit.NetworkClientModule
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.CryptUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.SentryType
import io.jsonwebtoken.Claims
import io.jsonwebtoken.JwtException
import io.jsonwebtoken.Jwts
import io.sentry.SentryLevel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URI
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

class EndpointsManager : Callback {
    @JvmField
    var callback: Callback? = null

    /**
     * Guards against overlapping downloads; set before a request is enqueued and cleared on every
     * terminal success or failure path.
     */
    var isLoading = false


    /**
     * Stores the decoded text with the server's Date header, or an empty string if it is missing,
     * and the request URL, so loadEndpointsFromCache can rebuild the lists later.
     */
    private fun saveComboFromResponse(decodedString: String, response: Response) {
        val baseUrl = response.request.url.toString()
        val date = response.header("Date") ?: ""
        DataUtil.saveCombo(decodedString, date, baseUrl)
    }

    /**
     * Returns true when the endpoint's YYYY-MM-dd date is strictly later than the RFC 1123 server
     * date. Any failure, including a null currentDate hitting the !! or an unparseable string,
     * also returns true, so the endpoint is kept.
     */
    fun isDateAfter(date: String, currentDate: String?): Boolean {
        try {
            // Parse the current date from RFC 1123 format
            val formatCurrent = DateTimeFormat.forPattern("EEE, d MMM YYYY HH:mm:ss z")
                .withLocale(Locale.UK)
                .withZone(DateTimeZone.UTC)
            val dateCurrent = formatCurrent.parseDateTime(currentDate!!)

            // Parse the endpoint date in YYYY-MM-dd format
            val formatDate = DateTimeFormat.forPattern("YYYY-MM-dd")
                .withLocale(Locale.UK)
                .withZone(DateTimeZone.UTC)
            val parsedDate = formatDate.parseDateTime(date)

            // Compare
            return parsedDate.isAfter(dateCurrent)

        } catch (e: Exception) {
            return true
        }
    }

    /**
     * Each line is expected as url;ip;pin;date. A valid line always registers its pin, but it adds
     * its URL and IP only when isDateAfter accepts the date.
     */
    private fun parseEndpoints(
        decodedString: String,
        endpointsDateStr: String?,
    ) {
        val endPoints =
            decodedString.split("\\r?\\n".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // Both lists are cleared up front, so the new text fully replaces earlier entries and the
        // two lists stay index-aligned.
        EndpointAndConnectivityData.instance.endpointsUrls.clear()
        EndpointAndConnectivityData.instance.endpointsUrlIps.clear()

        for (endpoint in endPoints) {
            try {
                val parts =
                    endpoint.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // A line with only three fields throws at parts[3] after its pin has already been
                // added. That line is reported and skipped, and the loop goes on with the next
                // one.
                val serverPinner = parts[2]
                CertificatePinnerModule.addPINS("sha256/$serverPinner")
                if (isDateAfter(parts[3], endpointsDateStr)) {
                    EndpointAndConnectivityData.instance.endpointsUrls.add(parts[0])
                    EndpointAndConnectivityData.instance.endpointsUrlIps.add(parts[1])
                }
            } catch (e: Exception) {
                val sentryData = HashMap<String, String>()
                sentryData["Decoded String"] = decodedString
                sentryData["Endpoint"] = endpoint

                CustomSentryManager.reportEvent(
                    sentryData,
                    "ALTERNATIVE ENDPOINTS Parse error",
                    null,
                    SentryLevel.ERROR,
                    SentryType.GLOBAL,
                    e
                )
                AppLogger.e("EndpointsManager", "Parse error for $endpoint")
            }
        }
    }

    /**
     * Returns at once if a download is already running, and the passed callback is then ignored.
     * Otherwise the request is sent on a fresh client with an 8-second connect timeout and no
     * pinning.
     */
    fun getListOfAlternativeEndpoints(
        endpoint: String,
        callback: Callback?,
    ) {
        if (isLoading) {
            return
        }
        isLoading = true

        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(8000, TimeUnit.MILLISECONDS)
        val httpClient = httpClientBuilder.build()

        val request: Request = Request.Builder()
            .url(endpoint)
            .build()

        // Stored before enqueueing, so onResponse and onFailure on this instance can reach it.
        this.callback = callback
        httpClient.newCall(request).enqueue(this)
    }

    /**
     * Separate from the endpoint chain: it uses its own anonymous callback and does not touch
     * isLoading. The client adds the response cache, pins for the base IP and a hostname verifier
     * that accepts the base URL's host.
     */
    fun getNetworkSettings(callback: Callback?) {
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(8000, TimeUnit.MILLISECONDS)
        httpClientBuilder.cache(CacheModule.get(MyApplication.get()))
        httpClientBuilder.certificatePinner(CertificatePinnerModule.getCertificatePinner(DataUtil.getBaseIp()))
        httpClientBuilder.hostnameVerifier(
            NetworkClientModule.getHostnameVerifier(
                DataUtil.getBaseUrl(),
                DataUtil.getBaseIp()
            )
        )

        val httpClient = httpClientBuilder.build()
        // Collapses repeated slashes before v1, so "host/" + "/v1/settings/network" yields
        // "host/v1/settings/network".
        val uri = URI.create(
            (DataUtil.getBaseIp() + "/v1/settings/network").replace("/+v1".toRegex(), "/v1")
        )
        val request = Request.Builder()
            .url(uri.toString())
            .header("X-Token", AppState.getToken())
            .header(
                "User-Agent",
                NetworkClientModule.getUserAgent() + NetworkClientModule.USER_AGENT_SUFFIX + AppUtil.getVersion(
                    MyApplication.get()
                )
            )


        // When requests go to a raw IP, the Host header carries the real hostname so the server
        // sees the expected host.
        if (DataUtil.getBaseIp() != DataUtil.getBaseUrl()) {
            request.addHeader("Host", Uri.parse(DataUtil.getBaseUrl()).authority!!)
        }

        val dataResponse = httpClient.newCall(request.build())

        dataResponse.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (callback != null) {
                    callback.onFailure(call, e)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Each section below parses the body again in its own try block, so a missing or
                // malformed section is skipped without blocking the others.
                if (response.isSuccessful) {
                    val responseBody = response.body!!.string()

                    try {
                        val jsonObject = JSONObject(responseBody)
                        val ovpn = jsonObject.getJSONObject("ovpn")

                        Constants.OPENVPN_DEFAULT_TEMPLATE = ovpn.getString("config")
                        AppState.savePort(
                            ovpn.getJSONObject("options").getJSONObject("port")
                                .getInt("min"), "MIN_PORT"
                        )
                        AppState.savePort(
                            ovpn.getJSONObject("options").getJSONObject("port")
                                .getInt("max"), "MAX_PORT"
                        )

                        val loccnt = jsonObject.getJSONObject("loccnt")
                        AppState.savePaidLocations(loccnt.getInt("paid"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    try {
                        val jsonObject = JSONObject(responseBody)
                        val pins = jsonObject.getJSONObject("pins")
                        val jsonArray = pins.getJSONArray("public")
                        for (i in 0..<jsonArray.length()) {
                            CertificatePinnerModule.addPINS("sha256/" + jsonArray[i])
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    try {
                        val jsonObject = JSONObject(responseBody)
                        val certs = jsonObject.getJSONObject("certs")
                        val jsonArray = certs.getJSONArray("private")
                        // Existing leaves are cleared only when new ones arrive. An empty array
                        // keeps the old list, and that list is saved again unchanged.
                        if (jsonArray.length() > 0) {
                            Constants.LEAVES.clear()
                        }
                        for (i in 0..<jsonArray.length()) {
                            val json = JSONObject(jsonArray[i].toString())
                            Constants.LEAVES.add(json.getString("leaf"))
                        }

                        AppState.saveLeaves(Constants.LEAVES)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    try {
                        val jsonObject = JSONObject(responseBody)
                        val ports = jsonObject.getJSONObject("ports")
                        Constants.VPN_PORT = ports.getInt("ikev2alt")
                        Constants.WG_PORT = ports.getInt("wg")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // The callback gets every response, including unsuccessful ones, where no settings
                // were applied.
                if (callback != null) {
                    callback.onResponse(call, response)
                }
            }
        })
    }

    /**
     * Rebuilds the endpoint lists offline from the saved combo; nothing happens unless both the
     * text and the date were stored.
     */
    fun loadEndpointsFromCache() {
        val comboString = DataUtil.getComboString()
        val comboDate = DataUtil.getComboDate()
        if (comboString != null && comboDate != null) {
            parseEndpoints(comboString, comboDate)
        }
    }

    /**
     * Failure of the current source wipes the lists, then moves to the next URL in the fixed list.
     * For example, failing on entry 0 of 3 gives i = 1 and retries entry 1. Failing on the last
     * entry gives i = size, and a URL not in the list gives i = 0; both stop and report to the
     * callback.
     */
    override fun onFailure(call: Call, e: IOException) {
        EndpointAndConnectivityData.instance.endpointsUrls.clear()
        EndpointAndConnectivityData.instance.endpointsUrlIps.clear()

        // Cleared before the retry, because getListOfAlternativeEndpoints would otherwise return
        // at its isLoading guard.
        isLoading = false
        val url = call.request().url.toString()
        val index = ApiConstants.ALTERNATIVE_ENDPOINTS_LIST.indexOf(url)
        val i = index + 1
        AppLogger.e(
            "EndpointsManager",
            "Downloading alternative endpoints $i/${ApiConstants.ALTERNATIVE_ENDPOINTS_LIST.size} failed"
        )
        if (i > 0 && i < ApiConstants.ALTERNATIVE_ENDPOINTS_LIST.size) {
            // The stored callback is passed on, so the original listener hears only the final
            // outcome of the chain.
            getListOfAlternativeEndpoints(
                ApiConstants.ALTERNATIVE_ENDPOINTS_LIST[i],
                callback
            )
            return
        }
        if (callback != null) {
            callback!!.onFailure(call, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val dnsFileStr = response.body!!.string()

            val decryptedString = CryptUtil.decryptDns(dnsFileStr)

            // Only the first three dot-separated sections are rejoined as a compact signed JWT;
            // any further sections are ignored.
            val sections = decryptedString.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            val publicKey: PublicKey = KeyFactory.getInstance("EC").generatePublic(
                X509EncodedKeySpec(
                    CryptUtil.fromBase64(
                        "MIGbMBAGByqGSM49AgEGBSuBBAAjA4GGAAQALixotBB9d0wtTGak5t48/8ID/UZLyhpcm9MC5QwRfVfmLkl8v54InQn15zE51C+bYihBsuVby22cbYMye5vmq8cAiHqPWrDldfO4sI5BeekvpaekYNs1RzvaBtolWJDJDzTAs/tNJCx51cAij9Ox6ynAgNi2V+089S4yEKpJXQhrEjI="
                    )
                )
            )

            // A signature or parse failure is reported with the decrypted text and treated as a
            // failed source, moving on to the next URL.
            val verifiedClaims: Claims = try {
                Jwts.parser()
                    .verifyWith(publicKey)
                    .build()
                    .parseSignedClaims(sections[0] + "." + sections[1] + "." + sections[2])
                    .payload
            } catch (e: JwtException) {
                val sentryData = HashMap<String, String>()
                sentryData["Decrypted String"] = decryptedString
                CustomSentryManager.reportEvent(
                    sentryData,
                    "JWT Signature validation failed!",
                    null,
                    SentryLevel.ERROR,
                    SentryType.GLOBAL,
                    e
                )
                onFailure(call, IOException())
                return
            }

            val decoded: ByteArray = Base64.decode(verifiedClaims["content"].toString(), Base64.DEFAULT)
            val decodedString = String(decoded)

            val endpointsDateStr = response.header("Date")
            // Uses the response's Date header as the reference date, so endpoint dates are checked
            // against server time, not device time.
            parseEndpoints(decodedString, endpointsDateStr)
            // Runs after parseEndpoints has registered the new pins and filled the lists.
            RetrofitServiceFactory.instance().resetHttpClient()

            val endPoints =
                decodedString.split("\\r?\\n".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
            // Blank content splits to an empty array once the trailing empty string is dropped.
            // The lists are already cleared by then, and onFailure moves on to the next source.
            if (endPoints.isEmpty()) {
                onFailure(call, IOException())
                return
            }

            // The combo is saved only after the content has proved non-empty, so the cache is
            // never replaced with an empty list.
            saveComboFromResponse(decodedString, response)

            AppLogger.i(
                "EndpointsManager",
                "Downloaded alternative endpoints"
            )
            if (callback != null) {
                callback!!.onResponse(call, response)
            }
            isLoading = false
            return
        } catch (e: Exception) {
            // Any other error, such as a missing body or a failed decryption, ends loading and
            // goes through the same retry path with the exception's message.
            isLoading = false
            onFailure(
                call, IOException(
                    e.message
                )
            )
            return
        }
    }
    companion object {
        /**
         * A single shared instance, so isLoading and callback are shared by every caller that uses
         * it.
         */
        var instance: EndpointsManager = EndpointsManager()
    }

}
