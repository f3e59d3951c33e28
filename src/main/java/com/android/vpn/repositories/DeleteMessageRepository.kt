/*
 * Deletes one message by id through the API and reports true or an error to a listener.
 * deleteMessage records the listener and the id, then sends the request. A 5xx reply opens a
 * countdown alert whose action resends the same deletion. A failure that means the API is
 * unreachable goes to checkEndpoints, after which onOnlineChecked repeats the deletion or
 * reachedEndOfList reports the error. inProgress keeps one deletion running at a time and is
 * cleared on every path that settles the request.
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
import retrofit2.Callback
import retrofit2.Response

class DeleteMessageRepository : BaseRepository() {

    /**
     * While true, deleteMessage returns at once, so a second id passed during a request is
     * dropped.
     */
    private var inProgress: Boolean = false

    private var listener: APIResponse<Boolean>? = null
    /**
     * Kept alongside listener so a retry after a 5xx alert or an endpoint check deletes the same
     * message.
     */
    private var messageId: String? = null

    companion object {

        // region Instance
        private var instance: DeleteMessageRepository? = null

        fun instance(): DeleteMessageRepository {
            if (instance == null) {
                instance = DeleteMessageRepository()
            }
            return instance!!
        }
        // endregion

        private fun retryDeleteMessage(sender: DeleteMessageRepository, view: View) {

            // messageId is stored before any request is sent, so the empty-string fallback applies
            // only if this runs before the first deleteMessage call.
            sender.deleteMessage(sender.listener, sender.messageId ?: "")
        }
    }

    fun deleteMessage(listener: APIResponse<Boolean>?, messageId: String) {

        if (inProgress) {
            return
        }

        inProgress = true

        this.listener = listener
        this.messageId = messageId

        RetrofitServiceFactory.instance().get().deleteMessage(token = AppState.getToken(), id = messageId)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: retrofit2.Call<Any>, response: Response<Any>) {

                    // Recorded for every HTTP reply, successful or not.
                    BaseViewModel.apiSuccess.value = true

                    if (response.isSuccessful) {

                        listener?.onResponse(ResponseWrapper(true, null))
                    }
                    else {

                        val error = getError(response)
                        if (error is Code5xxError) {
                            handleServerError(error)
                        }
                        else {
                            listener?.onResponse(ResponseWrapper(null, error))
                        }
                    }

                    // Also runs after handleServerError, which has already cleared the flag.
                    inProgress = false
                }

                override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {

                    // On this path inProgress stays set; it is cleared later by onOnlineChecked or
                    // reachedEndOfList.
                    if (!isApiReachable(t)) {

                        checkEndpoints(t)
                    }
                    else {

                        listener?.onResponse(ResponseWrapper(null,
                            getError(t, MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))))

                        inProgress = false
                    }
                }
            })
    }

    private fun handleServerError(error: RequestError) {
        // Cleared before the alert, or the retry would hit the inProgress guard and do nothing; a
        // null code is shown as 0.
        inProgress = false

        showAlertWithCountDown(error.code ?: 0) { retryDeleteMessage(this, it) }
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        inProgress = false
    }

    override fun onOnlineChecked() {
        // Reset first so the repeated deleteMessage call passes the guard, using the saved
        // listener and id.
        inProgress = false
        deleteMessage(listener, messageId ?: "")
    }
}
