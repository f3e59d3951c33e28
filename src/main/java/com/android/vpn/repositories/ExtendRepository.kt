package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The `ExtendRepository` class is responsible for extending the free user through the API.
 * It reports the resulting job location to its listener.
 */
class ExtendRepository : BaseRepository() {
    var listener: BaseRepository.APIResponse<String>? = null

    /**
     * Guards against overlapping requests. A call made while one is in flight returns without
     * notifying its listener.
     */
    private var isExtending: Boolean = false

    /**
     * Shows an alert to retry the extend user operation due to server issues (5xx errors).
     *
     * @param error The API error.
     */
    private fun showRetryAlert(error: RequestError) {
        // Cleared before the countdown so the retry is not dropped by the in-flight guard.
        isExtending = false

        // A missing status code is passed as 0.
        showAlertWithCountDown(error.code ?: 0) {
            extendUser(listener)
        }
    }

    companion object {
        /**
         * The shared instance of the `ExtendRepository`.
         */
        var repo: ExtendRepository? = null

        /**
         * Returns the shared instance of the `ExtendRepository`.
         *
         * @return The shared instance.
         */
        fun instance(): ExtendRepository {
            if (repo == null) {
                repo = ExtendRepository()
            }

            return repo!!
        }
    }

    /**
     * Extends the free user.
     *
     * @param listener The listener to receive the API response.
     */
    fun extendUser(listener: BaseRepository.APIResponse<String>?) {
        if (isExtending) return
        isExtending = true

        // Stored so that retries from the alert or after the connectivity check report to the same
        // caller.
        this.listener = listener

        RetrofitServiceFactory.instance().get()
            ?.extendFreeUser(AppState.getToken())
            ?.enqueue(object : Callback<Any?> {
                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    if (isApiReachable(t)) {
                        listener?.onResponse(ResponseWrapper(null, getError(t, MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))))
                        isExtending = false
                    } else {
                        // The flag stays set here. onOnlineChecked retries, or reachedEndOfList
                        // reports the error, and both clear it.
                        checkEndpoints(t)
                    }
                }

                override fun onResponse(call: Call<Any?>, response: Response<Any?>) {
                    // Any HTTP response, including an error status, counts as the API being
                    // reached.
                    BaseViewModel.apiSuccess.value = true

                    // Success is decided by whether a job location is present, not by the status
                    // code.
                    val jobLocation = getJobLocation(response)
                    if (jobLocation != null) {
                        listener?.onResponse(ResponseWrapper(jobLocation, null))
                    } else {
                        val error: RequestError = getError(response)
                        when (error) {
                            is Code5xxError -> {
                                showRetryAlert(error)
                            }

                            else -> {
                                listener?.onResponse(ResponseWrapper(null, error))
                            }
                        }
                    }

                    isExtending = false
                }
            })
    }

    override fun onOnlineChecked() {
        // Must be cleared first, otherwise extendUser would return at once.
        isExtending = false
        extendUser(listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(
            ResponseWrapper(null, APIError(error))
        )
        isExtending = false
    }
}
