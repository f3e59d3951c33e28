/*
 * Resolves a hostname over DNS-over-HTTPS using JSON queries. The first resolveHostname call
 * queries all configured servers concurrently, records each one that answers successfully with its
 * round-trip time, and sorts them fastest first. Later calls try only those recorded servers, one
 * at a time in that order. The list is kept for the life of the instance, so once any server has
 * been recorded, servers that failed the first round are not queried again.
 */
package com.android.vpn.resolvers

import android.os.SystemClock
import com.android.vpn.models.HostnameIp
import com.android.vpn.utils.AppLogger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class DoHResolver {

    private val dohServers = listOf(
        "https://9.9.9.9:5053/dns-query",
        "https://8.8.8.8/resolve",
        "https://1.1.1.1/dns-query"
    )

    // Servers that answered successfully, sorted by response time once measured
    private val measuredServers = mutableListOf<Pair<String, Long>>()

    /**
     * Each server is tried only after the previous one returned null, whether from an error, a
     * non-success status or no address record. The result is null only if every listed server
     * fails.
     */
    private suspend fun executeResolve(hostname: String, dohServers: List<String>): String? = coroutineScope {

        for (dohServer in dohServers) {
            val result = queryServer(hostname, dohServer, false)
            if (result != null) return@coroutineScope result
        }

        return@coroutineScope null
    }

    /**
     * Each successful server appends itself to measuredServers, and the returned value comes from
     * one of the successful queries. The result is null, and nothing is recorded, when none
     * succeed, so the next call measures again.
     */
    private suspend fun measureDoHServers(hostname: String): String? = coroutineScope {
        var firstSuccessfulResult: String? = null

        dohServers.map { dohServer ->
            async {
                val result = queryServer(hostname, dohServer, true)
                if (result != null) {
                    firstSuccessfulResult = result
                }
            }
        }.awaitAll()

        // Sorts ascending by milliseconds, so [(a,120),(b,40)] becomes [(b,40),(a,120)] and b is
        // tried first later.
        if (measuredServers.size > 1) {
            measuredServers.sortBy { it.second }
        }

        firstSuccessfulResult
    }

    private fun queryServer(hostname: String, dohServer: String, measureServerSpeed: Boolean): String? {
        val url = dohServer.toHttpUrl()
            .newBuilder()
            .addQueryParameter("name", hostname)
            .build()

        val request = Request.Builder()
            .url(url)
            .addHeader("Accept", "application/dns-json")
            .build()

        // A new client is built for every query.
        val client = OkHttpClient.Builder().build()

        // elapsedRealtime is monotonic, so a wall-clock change during the request does not distort
        // the measured time.
        val startTime = SystemClock.elapsedRealtime()

        try {
            val response = client.newCall(request).execute()

            val timeTaken = SystemClock.elapsedRealtime() - startTime

            if (response.isSuccessful) {
                if (measureServerSpeed) {
                    AppLogger.e(TAG, "$dohServer: $timeTaken ms")
                    measuredServers.add(dohServer to timeTaken)
                }

                // The server is already timed here even if parsing fails. A missing body or a
                // missing Answer array throws into the catch below. Only the first address
                // record's data is returned.
                val answer = JSONObject(response.body!!.string()).optJSONArray("Answer")!!
                for (i in 0 until answer.length()) {
                    val record = answer.getJSONObject(i)
                    val type = record.optInt("type")
                    if (type == 1 || type == 28) return record.getString("data")
                }
            } else {
                AppLogger.e(TAG, "Error code: ${response.code}")
                response.close()
            }

        } catch (e: Exception) {
            AppLogger.e(TAG, e.toString())
        }

        return null
    }

    suspend fun resolveHostname(hostname: String): HostnameIp? {

        // An empty list means no server has succeeded yet, so the measuring pass runs instead of
        // the ordered fallback.
        val measuredResolvedResult = if (measuredServers.isEmpty()) measureDoHServers(hostname)
        else executeResolve(hostname, measuredServers.map { it.first })

        return measuredResolvedResult?.let { HostnameIp(hostname, it, null) }
    }

    companion object {
        private const val TAG = "DoHResolver"
    }
}
