/*
 * Deletes the user's account through the API and reports true or an error to a listener, with
 * recovery for server and network trouble. deleteAccount stores the listener and sends the
 * request. A 5xx reply shows a countdown alert whose action retries with the stored listener. When
 * the API is unreachable, the request is handed to checkEndpoints. From there, onOnlineChecked
 * retries the request and reachedEndOfList reports the error.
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

class DeleteAccountRepository : BaseRepository() {

    /**
     * True from the start of a request until its outcome is settled; while true, deleteAccount
     * ignores new calls.
     */
    private var inProgress: Boolean = false

    private var listener: APIResponse<Boolean>? = null

    companion object {

        // region Instance
        private var instance: DeleteAccountRepository? = null

        fun instance(): DeleteAccountRepository {
            if (instance == null) {
                instance = DeleteAccountRepository()
            }
            return instance!!
        }
        // endregion

        private fun retryDeleteAccount(sender: DeleteAccountRepository, view: View) {

            sender.deleteAccount(sender.listener)
        }
    }

    fun deleteAccount(listener: APIResponse<Boolean>?) {

        if (inProgress) {
            return
        }

        inProgress = true

        this.listener = listener

        RetrofitServiceFactory.instance().get().deleteAccount(token = AppState.getToken())
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: retrofit2.Call<Any>, response: Response<Any>) {

                    // Set on any HTTP reply, error codes included, since a reply shows the API was
                    // reached.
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

                    inProgress = false
                }

                override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {

                    // Only unreachable-API failures go to endpoint checking; inProgress stays true
                    // on that path until onOnlineChecked or reachedEndOfList clears it.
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
        // Cleared before the alert so the retry action is not dropped by the inProgress guard; a
        // missing status code is passed as 0.
        inProgress = false

        showAlertWithCountDown(error.code ?: 0) { retryDeleteAccount(this, it) }
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        inProgress = false
    }

    override fun onOnlineChecked() {
        // Cleared first because deleteAccount returns early while inProgress is set.
        inProgress = false
        deleteAccount(listener)
    }
}
