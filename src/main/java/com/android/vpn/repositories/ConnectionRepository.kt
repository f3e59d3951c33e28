/*
 * Checks internet reachability by probing public connectivity-check endpoints in a fixed chain and
 * reporting one result to a listener. checkConnection stores the listener and starts
 * checkMicrosoft. A failed or unexpected reply falls through to checkApple, then to checkAndroid
 * with up to four attempts, and finally to checkGoogle. All probes share the lazily built client
 * with 3-second limits and report through the shared listener field from OkHttp's callback
 * threads. Success reports AutoConnectUtil.connectionAvailable(); only the last probe reports
 * false.
 */
package com.android.vpn.repositories

import com.android.vpn.models.ResponseWrapper
import com.android.vpn.utils.AutoConnectUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ConnectionRepository : BaseRepository() {

    /**
     * Built on first access of client, so every probe in a chain reuses one OkHttpClient.
     */
    private val clientLazy = lazy { ConnectionRepository.createClient() }
    val client: OkHttpClient
        get() = clientLazy.value

    /**
     * Shared by every step of a chain; a new checkConnection call replaces it, so a chain still
     * running reports to the newest listener.
     */
    var listener: APIResponse<Boolean>? = null

    companion object {

        // region Instance
        private var instance: ConnectionRepository? = null

        /**
         * Lazily creates one shared instance; the check and the assignment are not synchronized.
         */
        fun instance(): ConnectionRepository {
            if (instance == null) {
                instance = ConnectionRepository()
            }
            return instance!!
        }
        // endregion

        private fun createClient(): OkHttpClient {

            val builder = OkHttpClient.Builder()

            // 3 seconds becomes 3000 ms below and applies to connect, read, write and the whole
            // call, so one probe ends within about 3 seconds.
            val timeoutSec: Long = 3

            val timeUnit = TimeUnit.MILLISECONDS

            builder.connectTimeout(timeoutSec*1000, timeUnit)

            builder.readTimeout(timeoutSec*1000, timeUnit)

            builder.callTimeout(timeoutSec*1000, timeUnit)

            builder.writeTimeout(timeoutSec*1000, timeUnit)

            return builder.build()
        }
    }

    fun checkConnection(listener: APIResponse<Boolean>?) {
        this.listener = listener

        checkMicrosoft()
    }

    /**
     * count starts at 1 and retries while count <= 3, so attempts run with count 1, 2, 3 and 4;
     * after the attempt with count 4 fails, control moves to checkGoogle.
     */
    private fun checkAndroid(client: OkHttpClient, count: Int) {
        val request = Request.Builder()
            .url("http://connectivitycheck.android.com/generate_204").build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (count <= 3) {

                    checkAndroid(client, count + 1)
                }
                else {

                    checkGoogle(client)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after reading the code; only HTTP 204 counts as online.
                if (response.use { it.code } == 204) {

                    listener?.onResponse(ResponseWrapper(AutoConnectUtil.connectionAvailable(), null))
                }
                else if (count <= 3){

                    checkAndroid(client, count + 1)
                }
                else {

                    checkGoogle(client)
                }
            }
        })
    }

    private fun checkApple(client: OkHttpClient) {
        val request = Request.Builder()
            .url("http://captive.apple.com/hotspot-detect.html").build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                checkAndroid(client, 1)
            }

            override fun onResponse(call: Call, response: Response) {
                // body.string() reads the whole body, which is lowercased before the search for
                // "success", so the match ignores case.
                if (response.code == 200 &&
                    response.body?.string()?.lowercase()?.contains("success") == true) {

                    listener?.onResponse(ResponseWrapper(AutoConnectUtil.connectionAvailable(), null))
                }
                else {

                    checkAndroid(client, 1)
                }
            }
        })
    }

    private fun checkGoogle(client: OkHttpClient) {
        val request = Request.Builder()
            .url("http://g.cn/generate_204").build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {

                // Last step of the chain, so a failure here reports false instead of trying
                // another probe.
                listener?.onResponse(ResponseWrapper(false, null))
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.use { it.code } == 204) {

                    listener?.onResponse(ResponseWrapper(AutoConnectUtil.connectionAvailable(), null))
                }
                else {

                    listener?.onResponse(ResponseWrapper(false, null))
                }
            }
        })
    }

    private fun checkMicrosoft() {

        val request = Request.Builder()
            .url("http://www.msftncsi.com/ncsi.txt").build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                checkApple(client)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code == 200 &&
                    response.body?.string()?.lowercase()?.contains("microsoft ncsi") == true) {

                    listener?.onResponse(ResponseWrapper(AutoConnectUtil.connectionAvailable(), null))
                }
                else {

                    checkApple(client)
                }
            }
        })
    }

    /**
     * BaseRepository hooks; this class never calls checkEndpoints, and both hooks do nothing.
     */
    override fun reachedEndOfList(error: String) {
        // Do nothing
    }

    override fun onOnlineChecked() {
        // Do nothing
    }
}
