package com.android.vpn.onlineCheck

import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.constants.ApiConstants
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.APIUtil
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.SentryType
import io.sentry.SentryLevel
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Tries endpoints one request at a time in list order, moving currentIndex forward on each
 * failure; the index resets after a 204 or after the end of the list is reported.
 */
class EndpointOnlineCheck(private val listener: EndpointOnlineCheckListener?) : Callback<Void> {
    /**
     * Counts 204 responses since the last onFailure; any failure resets it to 0.
     */
    private var onlineResponseCount = 0

    private var currentIndex = 0

    private var errorLog = ""

    interface EndpointOnlineCheckListener {
        fun onOnlineChecked()
        fun reachedEndOfList(error: String)
    }

    /**
     * Checks if the current endpoint is online.
     *
     * @param error The error that occurred, if any.
     */
    fun check(error: Throwable?) {
        // With an empty list, no endpoint request is sent.
        if (EndpointAndConnectivityData.instance.endpointsUrls.isEmpty()) {
            // If the endpoints manager is loading, then we'll wait for it to finish
            if (EndpointsManager.instance.isLoading) {
                // While loading, the listener gets onOnlineChecked after 1000 ms without any
                // endpoint being tried.
                notifyOnlineAfterDelay()
                return
            }

            // Re-fetch the endpoints list from the backend
            EndpointsManager.instance.getListOfAlternativeEndpoints(
                ApiConstants.ALTERNATIVE_ENDPOINTS_LIST[0],
                object : okhttp3.Callback {
                    override fun onFailure(call: okhttp3.Call, e: IOException) {
                        // Notify listener of failure
                        AppScope.get().launch(Dispatchers.Main) {
                            // OkHttp invokes enqueue callbacks off the main thread, so the
                            // listener is notified on Main.
                            val errorMessage = MyApplication.get().getString(R.string.host_error)
                            notifyEndOfList(errorMessage)
                        }
                    }

                    // Any response, whatever its status, re-enters check with the same error.
                    override fun onResponse(
                        call: okhttp3.Call,
                        response: okhttp3.Response
                    ) {
                        // Check again
                        check(error)
                    }
                })

            return
        }

        // endpointsUrlIps is read at the same index, so it must be at least as long as
        // endpointsUrls.
        if (currentIndex < EndpointAndConnectivityData.instance.endpointsUrls.size) {
            // The IP form carries an explicit :443 port; the host form below has none.
            val baseIp: String = "https://" + EndpointAndConnectivityData.instance.endpointsUrlIps[currentIndex] + ":443"
            val baseHost: String = "https://" + EndpointAndConnectivityData.instance.endpointsUrls[currentIndex]

            // Create an API service instance
            val retrofitService: APIUtil.APIService =
                RetrofitServiceFactory.instance().get(baseIp, baseHost)

            // Send the request to check if the endpoint is online
            retrofitService.endpointOnlineCheck(EndpointAndConnectivityData.instance.endpointsUrls[currentIndex]).enqueue(this)
        } else {
            // All endpoints were tried, and none were successful
            // then we report the error to Sentry and show the host error message
            var errorMessage: String = MyApplication.get().getString(R.string.host_error)
            // With a null error nothing is reported or logged, and the listener still gets
            // host_error.
            error?.let {
                try {
                    var logMessage: String = "No more hosts to try"
                    // If the error is a SSL Pinning issue, send a special log message to Sentry
                    if (it is SSLPeerUnverifiedException) {
                        errorMessage = MyApplication.get().getString(R.string.pinning_error)
                        // errorLog only holds entries from pinning failures, because only that
                        // branch of onFailure records them.
                        logMessage = "No more hosts to try, pinning issue.\n$errorLog"

                        // Pinning and timeout reports attach no throwable; only the final branch
                        // attaches the error.
                        CustomSentryManager.reportEvent(
                            message = logMessage,
                            level = SentryLevel.ERROR,
                            type = SentryType.GLOBAL,
                            t = null,
                        )
                    } else if (it is SocketTimeoutException || it is TimeoutException) {
                        logMessage = "No more hosts to try, timeout"

                        CustomSentryManager.reportEvent(
                            message = logMessage,
                            level = SentryLevel.ERROR,
                            type = SentryType.GLOBAL,
                            t = null,
                        )
                    } else {
                        CustomSentryManager.reportEvent(
                            message = logMessage,
                            level = SentryLevel.ERROR,
                            type = SentryType.GLOBAL,
                            t = error,
                        )
                    }

                    AppLogger.e(TAG, logMessage)
                } catch (e: Exception) {
                    // Reporting failures are ignored
                }
            }
            // Notify the listener that the end of the list has been reached
            notifyEndOfList(errorMessage)

            // Reset state
            currentIndex = 0
            // Reset happens after the listener is notified, so the next check starts again from
            // the first endpoint.
            errorLog = ""
        }
    }

    /**
     * Notifies the listener that the end of the endpoint list has been reached.
     *
     * @param message The error message passed to the listener.
     */
    fun notifyEndOfList(message: String) {
        // Listener exceptions are logged, not rethrown into the network callback.
        try {
            listener?.reachedEndOfList(message)
        } catch (e: Exception) {
            AppLogger.i(TAG, "ReachedEndOfList: " + e.localizedMessage)
        }
    }

    fun notifyOnlineAfterDelay() {
        AppScope.get().launch {
            delay(1000)
            listener?.onOnlineChecked()
        }
    }

    /**
     * Logs that the endpoint of the given call is not reachable.
     */
    fun logEndpointError(call: Call<*>, t: Throwable?) {
        // Substring match on the request URL decides which log message is used.
        if (call.request().url.toString().contains(MAIN_HOST)) {
            AppLogger.e(TAG, "Main endpoint not accessible: ${if (t != null) t.localizedMessage else ""}")
        } else {
            // Position is one-based, e.g. index 0 of 3 endpoints logs "1/3".
            AppLogger.e(
                TAG,
                "Endpoint ${(currentIndex + 1)}/${EndpointAndConnectivityData.instance.endpointsUrls.size} not reachable: ${if (t != null) t.localizedMessage else ""}"
            )
        }
    }

    /**
     * Records a failed endpoint in the error log.
     */
    fun recordEndpointFailure(endpoint: String, t: Throwable) {
        AppLogger.i(
            TAG,
            "combo [${(currentIndex + 1)}/${EndpointAndConnectivityData.instance.endpointsUrls.size}] - failed"
        )
        errorLog += endpoint + "\n" + t?.localizedMessage + "\n\n"
    }

    /**
     * Logs an error and advances to the next endpoint.
     */
    fun advanceToNextEndpoint(call: Call<*>, t: Throwable?) {
        logEndpointError(call, t)
        // Incrementing before check makes it try the next endpoint, or take the end-of-list branch
        // once the index reaches the list size.
        currentIndex++
        check(t)
    }

    /**
     * Handles a failure caused by an UnknownHostException or ConnectException.
     */
    fun handleUnknownHostFailure(call: Call<*>, t: Throwable?) {
        advanceToNextEndpoint(call, t)
    }

    /**
     * Handles the case when a cloned call fails.
     */
    fun handleClonedCallFailure(clonedCall: Call<*>, t: Throwable?) {
        advanceToNextEndpoint(clonedCall, t)
    }

    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
        // Only 204 counts as online; any other status, 200 included, moves on to the next
        // endpoint.
        if (response.code() == 204) {
            // The base URL and IP below come from newEndpoint and newEndpointIp, not from
            // endpointsUrls.
            EndpointAndConnectivityData.instance.currentEndpoint = currentIndex

            // Set base url
            DataUtil.setBaseUrl("https://${EndpointAndConnectivityData.instance.newEndpoint}")
            // Set base ip
            DataUtil.setBaseIp("https://${EndpointAndConnectivityData.instance.newEndpointIp}:443")

            onlineResponseCount++

            if (onlineResponseCount >= 5) {
                val errorMessage = MyApplication.get().getString(R.string.host_error)
                notifyEndOfList(errorMessage)

                onlineResponseCount = 0
            } else {
                listener?.onOnlineChecked()
            }

            // The OK line is only logged after a pinning failure earlier in this round.
            if (errorLog != "") {
                // Log success message
                AppLogger.i(
                    TAG,
                    "combo [${(currentIndex + 1)}/${EndpointAndConnectivityData.instance.endpointsUrls.size}] - OK"
                )
            }

            errorLog = ""
            currentIndex = 0
        } else {
            advanceToNextEndpoint(call, null)
        }
    }

    override fun onFailure(call: Call<Void?>, t: Throwable) {
        try {
            // Any failure breaks the run of successes counted in onlineResponseCount.
            onlineResponseCount = 0

            // Log failure message
            AppLogger.i(TAG, "Endpoint online check Error: " + t.localizedMessage)

            when (t) {
                is UnknownHostException,
                is ConnectException -> {
                    handleUnknownHostFailure(call, t)
                }

                is SSLPeerUnverifiedException -> {
                    // currentIndex still points at the failed endpoint here, since advancing
                    // happens after recording.
                    val endpoint = EndpointAndConnectivityData.instance.endpointsUrls[currentIndex]
                    recordEndpointFailure(endpoint, t)

                    advanceToNextEndpoint(call, t)
                }

                is SocketTimeoutException,
                is TimeoutException -> {
                    // Log timeout message
                    AppLogger.i(
                        TAG,
                        "combo [${(currentIndex + 1)}/${EndpointAndConnectivityData.instance.endpointsUrls.size}] - timeout"
                    )

                    advanceToNextEndpoint(call, t)
                }

                else -> {
                    advanceToNextEndpoint(call, t)
                }
            }
        } catch (e: Exception) {
            // Handle cloned call failure
            handleClonedCallFailure(call.clone(), e)
        }
    }

    companion object {
        private const val TAG = "EndpointOnlineCheck"
        private const val MAIN_HOST = "https://api.endpoint-host.example/"
    }
}
