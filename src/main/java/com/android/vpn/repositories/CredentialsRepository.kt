/*
 * Sends new account credentials to the API and then follows the resulting job until JobRepository
 * reports its status. setCredentials posts the username, password and email with the current
 * token. A reply carrying a job location is handed to checkJobStatus, while any other reply or a
 * network failure reaches the listener as an error. The inProgress flag keeps one request in
 * flight at a time.
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import retrofit2.Callback
import retrofit2.Response

class CredentialsRepository : BaseRepository() {

    /**
     * Set while a setCredentials request is in flight, so parallel submissions are refused.
     */
    private var inProgress: Boolean = false

    companion object {

        // region Instance
        private var instance: CredentialsRepository? = null

        fun instance(): CredentialsRepository {
            if (instance == null) {
                instance = CredentialsRepository()
            }
            return instance!!
        }
        // endregion
    }

    private fun checkJobStatus(listener: APIResponse<JobStatusWrapper>,
                               response: ResponseWrapper<*>) {

        // The job location is read from data as a String, so callers must wrap a non-null String
        // or the !! and the cast throw.
        JobRepository.instance().checkJobStatus(response.data!! as String, 3000,
            object : APIResponse<JobStatusWrapper> {
                override fun onResponse(responseWrapper: ResponseWrapper<JobStatusWrapper>) {

                    // Both branches forward the wrapper unchanged, so the listener sees data or an
                    // error exactly as JobRepository reported it.
                    if (responseWrapper.data != null) {

                        listener.onResponse(responseWrapper)
                    }
                    else {

                        listener.onResponse(responseWrapper)
                    }
                }
            })
    }

    fun setCredentials(username: String, password: String, email: String?,
                       listener: APIResponse<JobStatusWrapper>) {

        // A call made while another is in flight returns without ever invoking its listener.
        if (inProgress) {
            return
        }

        inProgress = true

        // A null email is sent as an empty string, so the map always holds all three keys.
        val data: HashMap<String, String> =
            hashMapOf("username" to username, "password" to password, "email" to (email ?: ""))

        RetrofitServiceFactory.instance().get().setCredentials(token = AppState.getToken(), data)
            .enqueue(object : Callback<Any> {
                override fun onResponse(call: retrofit2.Call<Any>, response: Response<Any>) {

                    val location = getJobLocation(response)
                    if (location != null) {

                        checkJobStatus(listener, ResponseWrapper(location, null))
                    }
                    else {

                        val error = getError(response)
                        listener.onResponse(ResponseWrapper(null, error))
                    }

                    // Cleared once the HTTP reply is handled, which for a job location is before
                    // the job status check has reported back.
                    inProgress = false
                }

                override fun onFailure(call: retrofit2.Call<Any>, t: Throwable) {

                    // The create-user error string is passed to getError as the fallback message.
                    val error = getError(t, MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))
                    listener.onResponse(ResponseWrapper(null, error))

                    inProgress = false
                }
            })
    }

    override fun reachedEndOfList(error: String) {
        // Do nothing
    }

    override fun onOnlineChecked() {
        // Do nothing
    }
}
