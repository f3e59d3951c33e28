/*
 * Fetches in-app subscription checkout details from the API and passes the result to a listener as
 * a ResponseWrapper. An error response and a failed call both deliver a wrapper whose fields are
 * both null. The isLoading flag turns away overlapping requests, and the Retrofit callbacks or the
 * endpoint check listener methods clear it again. Callers reach one shared instance through the
 * companion object.
 */
package com.android.vpn.repositories

import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.InAppSubscription
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckoutRepository : BaseRepository() {
    private var responseListener: APIResponse<InAppSubscription?>? = null
    /**
     * True from the start of a request until a callback clears it; a call made while it is true
     * returns without notifying its listener.
     */
    var isLoading = false

    fun getCheckoutData(responseListener: APIResponse<InAppSubscription?>?) {
        if (isLoading) {
            return
        }

        isLoading = true
        this.responseListener = responseListener
        // The request is only enqueued from the IO coroutine, so the callbacks run later, after
        // this method has returned.
        AppScope.get().launch(Dispatchers.IO) {
            val call = RetrofitServiceFactory.instance().get().getCheckoutDetails()
            call.enqueue(object : Callback<InAppSubscription> {
                override fun onResponse(call: Call<InAppSubscription>, response: Response<InAppSubscription>) {
                    if (response.isSuccessful) {
                        responseListener?.onResponse(ResponseWrapper(response.body(), null))
                    } else {
                        responseListener?.onResponse(ResponseWrapper(null, null))
                    }
                    isLoading = false
                }

                override fun onFailure(call: Call<InAppSubscription>, t: Throwable) {
                    responseListener?.onResponse(ResponseWrapper(null, null))
                    isLoading = false
                }
            })
        }
    }

    /**
     * Endpoint check callbacks only clear the loading flag so a new request can start.
     */
    override fun onOnlineChecked() {
        isLoading = false
    }

    override fun reachedEndOfList(error: String) {
        isLoading = false
    }

    companion object {
        const val INITIAL_CHECK_STATUS_DELAY_MILLIS: Long = 3000

        var repo: CheckoutRepository? = null

        /**
         * Creates the repository on first use and then keeps returning that same object.
         */
        fun instance(): CheckoutRepository {
            if (repo == null) {
                repo = CheckoutRepository()
            }
            return repo!!
        }
    }
}
