/*
 * Fetches the user's email and submits support tickets through the shared Retrofit service,
 * passing each outcome to an APIResponse listener as a ResponseWrapper that holds either data or
 * an error. getEmail stores its listener on the repository so onOnlineChecked can issue the same
 * request again, while sendSupportTicket keeps its listener only inside the callback. A private
 * sending flag allows one ticket in flight at a time, and both ticket callbacks clear it.
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.EmailWrapper
import com.android.vpn.models.wrappers.TicketWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SupportRepository : BaseRepository() {

    /**
     * Holds the last listener given to getEmail and is reused by onOnlineChecked and
     * reachedEndOfList, so a later getEmail call changes who receives retried results.
     */
    var listener: APIResponse<String>? = null

    companion object {

        var repo: SupportRepository? = null

        /**
         * Creates the repository on the first call and returns it afterwards, so all callers share
         * one listener field and one sending flag.
         */
        fun instance(): SupportRepository {
            if (repo == null) {
                repo = SupportRepository()
            }
            return repo!!
        }
    }

    fun getEmail(listener: APIResponse<String>?) {
        this.listener = listener
        RetrofitServiceFactory.instance().get()
            .getUserMail(AppState.getToken())
            .enqueue(object : Callback<EmailWrapper> {
                override fun onFailure(call: Call<EmailWrapper>, t: Throwable) {
                    // When the API is judged unreachable, the failure goes to checkEndpoints and
                    // the listener is not called here; any result then comes through
                    // onOnlineChecked or reachedEndOfList.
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
                }

                override fun onResponse(call: Call<EmailWrapper>, response: Response<EmailWrapper>) {
                    // Set to true whenever the server answers, even with an error status.
                    BaseViewModel.apiSuccess.value = true
                    if (response.isSuccessful) {
                        // A successful response with no body gives data null, not an error.
                        listener?.onResponse(ResponseWrapper(data = response.body()?.email))
                        return
                    }
                    listener?.onResponse(ResponseWrapper(error = getError(response)))
                }

            })
    }

    override fun onOnlineChecked() {
        getEmail(listener = listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(error = APIError(error)))
    }

    private var sending = false

    fun sendSupportTicket(
        email: String,
        title: String,
        description: String,
        userRole: String,
        listener: APIResponse<Boolean>?,
        sendLogs: Boolean = true
    ) {
        // A second call while a ticket is pending returns silently, and its listener is never
        // called.
        if (sending) return
        sending = true
        val wrapper = TicketWrapper(email, title, description, userRole)
        // With sendLogs false, the ticket is sent with an empty payload.
        if (!sendLogs)
            wrapper.payload.clear()
        RetrofitServiceFactory.instance().support
            .sendTicket(wrapper)
            .enqueue(object : Callback<Any> {
                // Unlike getEmail, this has no reachability check, so every failure reaches the
                // listener and clears sending.
                override fun onFailure(call: Call<Any>, t: Throwable) {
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
                    if (response.isSuccessful) {
                        listener?.onResponse(ResponseWrapper(data = true))
                    } else {
                        listener?.onResponse(ResponseWrapper(error = getError(response)))
                    }
                    sending = false
                }

            })
    }

}
