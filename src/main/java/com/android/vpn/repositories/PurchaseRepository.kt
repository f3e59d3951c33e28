/*
 * Sends a billing purchase and the user's token to the server, then reports the result to an
 * optional listener. submit stores the purchase and listener so that retries can resend them. If
 * the API is unreachable, control passes to checkEndpoints; a 5xx reply instead shows a countdown
 * alert whose action resubmits. onOnlineChecked resumes the stored request after an endpoint
 * check, and reachedEndOfList reports an error to the stored listener.
 */
package com.android.vpn.repositories

import com.android.billingclient.api.Purchase
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchaseRepository : BaseRepository() {

    companion object {
        var repo: PurchaseRepository? = null

        fun instance(): PurchaseRepository {
            if (repo == null)
                repo = PurchaseRepository()
            return repo!!
        }
    }

    /**
     * Blocks overlapping submissions. After an unreachable-API failure it stays true until
     * onOnlineChecked or reachedEndOfList clears it.
     */
    private var submitting: Boolean = false
    private var purchase: Purchase? = null
    private var pendingListener: APIResponse<String>? = null

    /**
     * Clears the flag first so that the resubmission from the alert's action is not rejected by
     * submit's guard.
     */
    private fun showRetryAlert(error: RequestError) {
        submitting = false

        showAlertWithCountDown(error.code ?: 0, {
            submit(purchase!!, this.pendingListener)
        })
    }

    fun submit(purchase: Purchase, listener: APIResponse<String>?) {
        if (submitting) return
        submitting = true
        this.purchase = purchase
        this.pendingListener = listener

        val service = RetrofitServiceFactory.instance().get()

        val token = AppState.getToken()


        service.submitPurchase(token, SubscriptionUtil.createJSONPurchaseMap(purchase) as HashMap<String, Any?>)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // Returning here leaves submitting true and the listener uncalled. The outcome
                    // then comes through onOnlineChecked or reachedEndOfList.
                    if (!isApiReachable(t)) {
                        checkEndpoints(t)
                        return
                    }

                    listener?.let {
                        it.onResponse(ResponseWrapper(null, getError(t,
                            MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))))
                    }
                    submitting = false
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // Any HTTP reply, including an error status, marks the API as reachable.
                    BaseViewModel.apiSuccess.value = true

                    val location = getJobLocation(response)

                    if (location != null) {
                        listener?.let {
                            it.onResponse(ResponseWrapper(location, null))
                        }
                    } else {
                        val requestError = getError(response)

                        // 5xx errors go to the retry alert instead of being reported, so the
                        // listener hears nothing about them yet.
                        if (requestError is Code5xxError) {
                            showRetryAlert(requestError)
                        } else {
                            listener?.let {
                                it.onResponse(ResponseWrapper(null, requestError))
                            }
                        }
                    }

                    submitting = false
                }

            })
    }

    override fun onOnlineChecked() {
        submitting = false
        // Needs an earlier submit, because the stored purchase is dereferenced with !!. The flag
        // is cleared first so that the resend passes the guard.
        submit(purchase!!, pendingListener)
    }

    override fun reachedEndOfList(error: String) {
        this.pendingListener?.let {
            it.onResponse(ResponseWrapper(null, APIError(error)))
        }

        submitting = false
    }

}
