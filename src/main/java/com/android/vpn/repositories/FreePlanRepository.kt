package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.FreePlanResponse
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The `FreePlanRepository` class is responsible for fetching the free plan information
 * from the API.
 */
class FreePlanRepository : BaseRepository() {
    /**
     * Kept so that retries started from the alert or after the connectivity check reach the same
     * caller.
     */
    private var listener: BaseRepository.APIResponse<FreePlanResponse>? = null

    /**
     * Prevents overlapping fetches. A call made while one is in flight returns without notifying
     * its listener.
     */
    private var isFetching: Boolean = false

    /**
     * Shows an alert to retry the get free plan operation due to server issues (5xx errors).
     *
     * @param error The API error.
     */
    private fun showRetryAlert(error: RequestError) {
        // Cleared before the countdown so the retried getFreePlan passes the guard.
        isFetching = false

        showAlertWithCountDown(error.code ?: 0) {
            getFreePlan(listener)
        }
    }

    companion object {
        /**
         * The shared instance of the `FreePlanRepository`.
         */
        private var sharedInstance: FreePlanRepository? = null

        /**
         * Returns the shared instance of the `FreePlanRepository`.
         *
         * @return The shared instance.
         */
        fun instance(): FreePlanRepository {
            if (sharedInstance == null) {
                sharedInstance = FreePlanRepository()
            }
            return sharedInstance!!
        }
    }

    /**
     * Fetches the free plan information, using the extend endpoint when a token is present.
     *
     * @param listener The listener to receive the API response.
     */
    fun getFreePlan(listener: BaseRepository.APIResponse<FreePlanResponse>?) {
        if (isFetching) return

        isFetching = true

        this.listener = listener

        // The endpoint is chosen on every call, including retries, so a token set since the first
        // attempt is used.
        val call = if (AppState.getToken() != "") {
            RetrofitServiceFactory.instance().get()
                ?.getExtendFreePlan(AppState.getToken())
        } else {
            RetrofitServiceFactory.instance().get()?.getFreePlan()
        }

        call?.enqueue(object : Callback<FreePlanResponse?> {
            override fun onFailure(call: Call<FreePlanResponse?>, t: Throwable) {
                if (isApiReachable(t)) {
                    listener?.onResponse(ResponseWrapper(null, getError(t, MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))))
                    isFetching = false
                } else {
                    // isFetching stays set. onOnlineChecked retries, or reachedEndOfList reports
                    // the error, and both clear it.
                    checkEndpoints(t)
                }
            }

            override fun onResponse(call: Call<FreePlanResponse?>, response: Response<FreePlanResponse?>) {
                // Any HTTP response, including an error status, counts as the API being reached.
                BaseViewModel.apiSuccess.value = true

                if (response.isSuccessful) {
                    listener?.onResponse(ResponseWrapper(response.body(), null))
                } else {
                    val error = getError(response)
                    when (error) {
                        is Code5xxError -> {
                            showRetryAlert(error)
                        }

                        else -> {
                            listener?.onResponse(ResponseWrapper(null, error))
                        }
                    }
                }

                // This also runs after showRetryAlert, which has already cleared the flag for the
                // countdown retry.
                isFetching = false
            }
        })
    }

    override fun onOnlineChecked() {
        // Cleared first so the guard in getFreePlan does not drop the retry.
        isFetching = false
        getFreePlan(listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(
            ResponseWrapper(null, APIError(error))
        )
        isFetching = false
    }
}
