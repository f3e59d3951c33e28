/*
 * Loads one message's details by id and hands the body or an error to the stored listener.
 * getMessageDetails saves the listener and messageId before enqueuing. That way both retryRequest,
 * run from the countdown alert after a 5xx, and onOnlineChecked can repeat the same request.
 * Unlike the other repositories shown, it has no inFlight guard, so each call sends a new request
 * and replaces the stored listener and id.
 */
package com.android.vpn.repositories

import android.view.View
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

class MessageDetailsRepository : BaseRepository() {

    companion object {
        private var instance: MessageDetailsRepository? = null

        /**
         * Creates one shared instance lazily, so the stored listener and messageId belong to
         * whichever caller ran last.
         */
        fun instance(): MessageDetailsRepository {
            if (instance == null) {
                instance = MessageDetailsRepository()
            }

            return instance!!
        }

        fun retryRequest(instance: MessageDetailsRepository, view: View) {
            // Falls back to an empty id when no messageId has been stored.
            instance.getMessageDetails(instance.listener, instance.messageId ?: "")
        }
    }

    private var listener: APIResponse<MessageResponse>? = null
    private var messageId: String? = null

    private fun handleServerError(errorResponse: RequestError) {
        showAlertWithCountDown(errorResponse.code ?: 0) { view ->
            retryRequest(this, view)
        }
    }

    fun getMessageDetails(listener: APIResponse<MessageResponse>?, messageId: String) {

        // Both are saved before the request so retries reuse them; a newer call overwrites them,
        // so a pending retry then targets the newer message.
        this.listener = listener
        this.messageId = messageId

        RetrofitServiceFactory.instance().get().getMessageDetails(
            AppState.getToken(),
            messageId,
            AppState.getLocale().language
        )
            .enqueue(object : Callback<MessageResponse> {
                override fun onFailure(call: Call<MessageResponse>, t: Throwable) {
                    // When the API is unreachable, the listener is not called here and the failure
                    // goes to checkEndpoints.
                    if (!isApiReachable(t)) {
                        checkEndpoints(t)
                        return
                    }
                    listener?.onResponse(
                        ResponseWrapper(
                            null, getError(
                                t, MyApplication.get()
                                    .getString(R.string.Message_CreateUserUnableToProcessError)
                            )
                        )
                    )
                }

                override fun onResponse(
                    call: Call<MessageResponse>,
                    response: Response<MessageResponse>
                ) {
                    // Set for every HTTP response, including error codes.
                    BaseViewModel.apiSuccess.value = true

                    if (response.isSuccessful) {
                        // Passes body() unchanged, which can be null when the response has no
                        // body.
                        listener?.onResponse(ResponseWrapper(response.body(), null))
                    } else {
                        val error = getError(response)
                        // 5xx errors open a countdown alert that retries; other errors go straight
                        // to the listener.
                        if (error is Code5xxError) {
                            handleServerError(error)
                        } else {
                            listener?.onResponse(ResponseWrapper(null, error))
                        }
                    }
                }
            })
    }

    override fun onOnlineChecked() {
        getMessageDetails(listener, messageId ?: "")
    }

    /**
     * Reports the given message to the stored listener as an APIError, with no data.
     */
    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
    }
}
