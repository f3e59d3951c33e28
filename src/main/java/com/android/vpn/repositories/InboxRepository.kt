/*
 * Loads inbox messages through an enqueued Retrofit call and reports each result to a stored
 * listener as a ResponseWrapper holding either data or an error. The loading flag blocks
 * overlapping requests and is cleared once a result or error is delivered. When the API is
 * unreachable, control passes to checkEndpoints, and the flow later resumes through
 * onOnlineChecked or ends through reachedEndOfList. 5xx responses schedule a countdown retry of
 * getInbox with the stored listener, and callers share one instance from the companion.
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InboxRepository : BaseRepository() {
    private var listener: APIResponse<List<MessageResponse>>? = null
    private var loading = false

    /**
     * Handles server errors.
     *
     * @param error A [RequestError] instance.
     */
    internal fun handleServerError(error: RequestError) {
        loading = false
        // A null error code is passed as 0, and the retry reuses the listener stored by the last
        // accepted getInbox call.
        showAlertWithCountDown(error.code ?: 0) { this.getInbox(listener) }
    }

    /**
     * Get Inbox.
     *
     * This function loads inbox messages.
     *
     * @param listener A [APIResponse] instance.
     */
    fun getInbox(listener: APIResponse<List<MessageResponse>>?) {
        // A call made while a request is in flight returns without storing its listener, so that
        // caller receives no callback.
        if (loading) {
            return
        }

        loading = true
        this.listener = listener
        val service = RetrofitServiceFactory.instance().get()
        val call: Call<List<MessageResponse>> = service.getInbox(AppState.getToken())
        call.enqueue(object : Callback<List<MessageResponse>> {
            override fun onFailure(call: Call<List<MessageResponse>>, t: Throwable) {
                // Returning here leaves loading true, so no new request starts while endpoints are
                // checked.
                if (!isApiReachable(t)) {
                    checkEndpoints(t)
                    return
                }

                listener?.onResponse(
                    ResponseWrapper(
                        null, getError(t, MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))
                    )
                )
                loading = false
            }

            override fun onResponse(call: Call<List<MessageResponse>>, response: Response<List<MessageResponse>>) {
                // This is set for any HTTP response, including error statuses, because the server
                // answered.
                BaseViewModel.apiSuccess.value = true
                if (response.isSuccessful) {
                    listener?.onResponse(ResponseWrapper(response.body(), null))
                } else {
                    val error = getError(response)

                    when (error) {
                        is Code5xxError -> {
                            handleServerError(error)
                        }

                        else -> {
                            listener?.onResponse(ResponseWrapper(null, error))
                        }
                    }
                }
                loading = false
            }
        })
    }

    override fun onOnlineChecked() {
        // The flag must be cleared first, or getInbox would hit its loading guard, which is still
        // true from the unreachable failure, and do nothing.
        loading = false
        getInbox(listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        loading = false
    }

    companion object {
        /**
         * Returns a InboxRepository instance.
         */

        private var sInstance: InboxRepository? = null

        /**
         * The instance is created on the first call, and every later call returns that same
         * object.
         */
        fun instance(): InboxRepository {
            if (null == sInstance) {
                sInstance = InboxRepository()
            }
            return sInstance!!
        }
    }
}
