/*
 * Fetches the Play install referrer once and stores it in AppState, reporting failures through
 * CustomSentryManager. getReferrerInfoIfNecessary skips the work when a referrer is already
 * stored; otherwise it starts the client with a listener built by getStateListener. That listener
 * reads the referrer only when setup returns OK and ends the connection on both its success and
 * failure paths. Other response codes and disconnect callbacks are ignored.
 */
package com.android.vpn.viewmodels

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.vpn.AppState
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.SentryType

import io.sentry.SentryLevel

class ReferrerViewModel : BaseViewModel() {
    private fun getStateListener(
        referrerClient: InstallReferrerClient
    ): InstallReferrerStateListener {
        return object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerResponse.OK -> {
                        try {
                            referrerClient.installReferrer.let {
                                val referrer = it.installReferrer
                                // A null referrer is not stored, so a later call tries the fetch
                                // again.
                                referrer?.let { AppState.setReferrer(referrer) }
                            }

                            // End connection
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                            // runCatching keeps a second failure in endConnection from escaping
                            // the catch block, so the report below still runs.
                            runCatching { referrerClient.endConnection() }
                            CustomSentryManager.reportEvent(
                                message = "REFERRER ERROR: ${e.localizedMessage ?: ""}",
                                level = SentryLevel.ERROR,
                                type = SentryType.GLOBAL,
                                t = e
                            )
                        }
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        }
    }

    fun getReferrerInfoIfNecessary(referrerClient: InstallReferrerClient) {
        // Only a null or empty stored referrer triggers a fetch.
        if (!AppState.getReferrer().isNullOrEmpty()) {
            return
        }

        try {
            // The result arrives later in the listener; only exceptions thrown while starting the
            // connection are caught here.
            referrerClient.startConnection(getStateListener(referrerClient))
        } catch (e: Exception) {
            CustomSentryManager.reportEvent(
                message = "Referrer start connection error: ${e.localizedMessage ?: ""}",
                level = SentryLevel.ERROR,
                type = SentryType.GLOBAL,
                t = e
            )
        }
    }
}
