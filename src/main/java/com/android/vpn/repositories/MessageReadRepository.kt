/*
 * Tells the API that a message was read and reports true or an error to the stored listener.
 * markRead saves the listener and messageId and sets inFlight so overlapping calls are dropped. It
 * then enqueues a request whose body is ignored. Unreachable-API failures go to checkEndpoints,
 * 5xx responses show a countdown alert whose action calls retryRequest, and onOnlineChecked or
 * reachedEndOfList later resends or reports an APIError.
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
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageReadRepository : BaseRepository() {

    companion object {
        private var instance: MessageReadRepository? = null

        fun instance(): MessageReadRepository {
            if (instance == null) {
                instance = MessageReadRepository()
            }
            return instance!!
        }

        fun retryRequest(instance: MessageReadRepository, view: View) {
            // Resends with the stored listener and id, using an empty id if none was stored.
            instance.markRead(instance.listener, instance.messageId ?: "")
        }
    }

    private var listener: APIResponse<Boolean>? = null
    private var messageId: String? = null
    private var inFlight = false

    private fun handleServerError(errorResponse: RequestError) {
        // Released before the alert so the retry from its countdown can pass the guard in
        // markRead.
        inFlight = false
        showAlertWithCountDown(errorResponse.code ?: 0) { view ->
            retryRequest(this, view)
        }
    }

    fun markRead(listener: APIResponse<Boolean>?, messageId: String) {

        // A second call while one is pending is dropped along with its listener and id, even for
        // another message.
        if (inFlight) return

        inFlight = true

        this.listener = listener
        this.messageId = messageId

        RetrofitServiceFactory.instance().get().markMessageRead(
            AppState.getToken(),
            messageId
        ).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                // The guard stays set on this path until onOnlineChecked or reachedEndOfList
                // clears it.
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
                inFlight = false
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                BaseViewModel.apiSuccess.value = true

                if (response.isSuccessful) {
                    // Any 2xx response yields true; the response body is not inspected.
                    listener?.onResponse(ResponseWrapper(true, null))
                } else {
                    val error = getError(response)
                    if (error is Code5xxError) {
                        handleServerError(error)
                    } else {
                        listener?.onResponse(ResponseWrapper(null, error))
                    }
                }
                inFlight = false
            }
        })
    }

    override fun onOnlineChecked() {
        // Must be reset before markRead, whose guard would otherwise ignore the resend.
        inFlight = false
        markRead(listener, messageId ?: "")
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        inFlight = false
    }
}
