/*
 * Asks the server to restore a billing purchase, optionally with a password, and reports the
 * result to an optional listener. Unlike a purchase submission, no token is sent: the request body
 * is the purchase map, plus the password when one is given. The purchase, password and listener
 * are stored so that retries resend the same request. Retries happen after a 5xx countdown alert
 * or after a successful endpoint check.
 */
package com.android.vpn.repositories

import com.android.billingclient.api.Purchase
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

class RestoreRepository : BaseRepository() {

    companion object {
        var repo: RestoreRepository? = null

        fun instance(): RestoreRepository {
            if (repo == null)
                repo = RestoreRepository()
            return repo!!
        }
    }

    /**
     * While true, restorePurchase returns at once. After an unreachable-API failure it stays true
     * until onOnlineChecked or reachedEndOfList resets it.
     */
    private var restoring: Boolean = false
    private var purchase: Purchase? = null
    private var pendingListener: APIResponse<String>? = null
    /**
     * Kept only so that retries can resend it. A null value means the request has no password
     * field.
     */
    private var password: String? = null

    private fun showRetryAlert(error: RequestError) {
        restoring = false

        showAlertWithCountDown(error.code ?: 0, {
            restorePurchase(purchase!!, password, this.pendingListener)
        })
    }

    fun restorePurchase(purchase: Purchase, password: String? = null, listener: APIResponse<String>?) {
        if (restoring) return

        restoring = true
        this.purchase = purchase
        this.pendingListener = listener
        this.password = password

        // The map is cast to a mutable HashMap so that the password key can be added to it.
        val data = SubscriptionUtil.createJSONPurchaseMap(purchase) as HashMap<String, Any?>

        if (password != null)
            data["password"] = password

        val service = RetrofitServiceFactory.instance().get()

        service.restorePurchase(data)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // Leaves restoring set and the listener waiting for onOnlineChecked or
                    // reachedEndOfList.
                    if (!isApiReachable(t)) {
                        checkEndpoints(t)
                        return
                    }

                    listener?.let {
                        it.onResponse(ResponseWrapper(null, getError(t,
                            MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))))
                    }

                    restoring = false
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    BaseViewModel.apiSuccess.value = true

                    val location = getJobLocation(response)

                    if (location != null) {
                        listener?.let {
                            it.onResponse(ResponseWrapper(location, null))
                        }
                    } else {
                        val requestError = getError(response)

                        // Server errors are not reported to the listener. The alert's action
                        // retries with the stored purchase, password and listener instead.
                        if (requestError is Code5xxError) {
                            showRetryAlert(requestError)
                        } else {
                            listener?.let {
                                it.onResponse(ResponseWrapper(null, requestError))
                            }
                        }
                    }

                    restoring = false
                }
            })
    }

    /**
     * Needs an earlier restorePurchase, because the stored purchase is dereferenced with !!. The
     * flag is cleared first so that the resend is not blocked.
     */
    override fun onOnlineChecked() {
        restoring = false
        restorePurchase(purchase!!, password, pendingListener)
    }

    /**
     * Ends a pending restore by giving the stored listener an APIError built from the given
     * message.
     */
    override fun reachedEndOfList(error: String) {
        this.pendingListener?.let {
            it.onResponse(ResponseWrapper(null, APIError(error)))
        }

        this.restoring = false
    }

}
