/*
 * Sends the purchase saved in AppState to the server on a background thread and clears it only
 * when the response has a job location. If no purchase is pending, it returns at once. A failed or
 * rejected call leaves the purchase saved for a later attempt.
 */
package com.android.vpn.services

import android.app.IntentService
import android.content.Intent

import com.android.vpn.AppState
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.APIUtil
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.SubscriptionUtil

import java.io.IOException

import retrofit2.Response

class SubmitPurchaseService : IntentService("Submit purchase service") {
    override fun onHandleIntent(intent: Intent?) {
        AppLogger.i("SubmitPurchaseService", "Purchase submit service started")

        if (AppState.getSubmittingPurchase() == null) return

        var response: Response<Any>? = null
        try {
            val call = RetrofitServiceFactory.instance().get().submitPurchase(
                AppState.getToken(),
                SubscriptionUtil.createJSONPurchaseMap(AppState.getSubmittingPurchase()!!) as HashMap<String, Any?>
            )
            response = call.execute()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // An IOException leaves response null, so the purchase stays saved in the same way as when
        // no job location is returned.
        if (response != null && APIUtil.getJobLocation(response) != null) {
            AppLogger.i("SubmitPurchaseService", "Purchase submitted from service")
            AppState.clearSubmittingPurchase()
        }
    }
}
