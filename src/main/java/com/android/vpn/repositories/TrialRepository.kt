/*
 * Asks the server to create a user for the device identifier and install referrer, and passes a
 * job location string to the listener on success. createUser stores the path and listener so that
 * onOnlineChecked, the countdown retry after a 5xx error and reachedEndOfList can reuse them. The
 * sending flag blocks overlapping requests. Each completed path clears it, while the
 * unreachable-API path leaves it set for onOnlineChecked to clear.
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
import com.android.vpn.models.wrappers.UserIdentifierWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TrialRepository : BaseRepository() {

    companion object {

        var repo: TrialRepository? = null

        fun instance(): TrialRepository {
            if (repo == null) {
                repo = TrialRepository()
            }
            return repo!!
        }
    }

    var listener: APIResponse<String>? = null
    private var path = ""
    private var sending = false

    private fun onServerError(error: RequestError) {
        sending = false
        // A missing code is passed as 0, and retryCreateUser is handed over as the retry action.
        showAlertWithCountDown(error.code ?: 0, this@TrialRepository::retryCreateUser)
    }

    /**
     * The View argument is ignored; it only matches the action type that showAlertWithCountDown
     * accepts.
     */
    private fun retryCreateUser(view: View) {
        createUser(path, listener)
    }

    fun createUser(path: String, listener: APIResponse<String>?) {
        if (sending) return
        sending = true
        this.listener = listener
        // Drops a single leading slash, so "/trial" becomes "trial" and "//x" becomes "/x".
        this.path = if (path.startsWith("/")) path.replaceFirst("/", "") else path
        val userIdentifier = DataUtil.getDeviceIdentifier(false)
        RetrofitServiceFactory.instance().get()
            .createUser(this.path, UserIdentifierWrapper(userIdentifier, installReferrer = AppState.getReferrer() ?: ""))
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    if (!isApiReachable(t)) {
                        checkEndpoints(t)
                        return
                    }
                    listener?.onResponse(
                        ResponseWrapper(
                            error = getError(
                                t,
                                MyApplication.get().getString(R.string.Message_CreateUserInternalServerError)
                            )
                        )
                    )
                    sending = false
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    BaseViewModel.apiSuccess.value = true
                    val location = getJobLocation(response)
                    // A non-null job location is the only success case. Otherwise, 5xx errors
                    // start the countdown retry alert instead of reaching the listener.
                    if (location != null) {
                        listener?.onResponse(ResponseWrapper(data = location))
                    } else {
                        val error = getError(response)
                        if (error is Code5xxError) {
                            onServerError(error)
                        } else {
                            listener?.onResponse(ResponseWrapper(error = error))
                        }
                    }
                    sending = false
                }

            })
    }

    override fun onOnlineChecked() {
        // Cleared first because the unreachable-failure branch returns without clearing sending,
        // which would make createUser return at once.
        sending = false
        createUser(path, listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(error = APIError(error)))
        sending = false
    }

}
