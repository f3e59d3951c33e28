/*
 * Requests APK update information and gives the listener either an ApkUpdateResponse or an error.
 * The checking flag rejects calls while a request is pending and is cleared on every completed
 * response or reported failure. When the API is unreachable, the flag stays set until
 * onOnlineChecked clears it and repeats the check with the stored listener.
 */
package com.android.vpn.repositories

import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.ApkUpdateResponse
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateCheckRepository : BaseRepository() {

    /**
     * Replaced on each accepted call; a call rejected by checking does not replace it.
     */
    private var listener: APIResponse<ApkUpdateResponse>? = null

    companion object {

        private var repo: UpdateCheckRepository? = null

        fun instance(): UpdateCheckRepository {
            if (repo == null) {
                repo = UpdateCheckRepository()
            }
            return repo!!
        }
    }

    private var checking = false

    fun checkIfUpdateAvailable(listener: APIResponse<ApkUpdateResponse>?) {
        if (checking) return
        checking = true
        this.listener = listener
        RetrofitServiceFactory.instance().get()
            .updateApk()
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
                                MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError)
                            )
                        )
                    )
                    checking = false
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    BaseViewModel.apiSuccess.value = true
                    // A successful status with an empty body is treated as an error through
                    // getError(response).
                    if (response.isSuccessful && response.body() != null) {
                        // The body arrives as an untyped object, and Jackson's convertValue maps
                        // it onto ApkUpdateResponse; a body that cannot be mapped throws here
                        // instead of reaching the listener.
                        val data =
                            ObjectMapper().convertValue(response.body(), ApkUpdateResponse::class.java)
                        listener?.onResponse(ResponseWrapper(data = data))
                    } else {
                        val error = getError(response)
                        listener?.onResponse(ResponseWrapper(error = error))
                    }
                    checking = false
                }

            })
    }

    override fun onOnlineChecked() {
        checking = false
        checkIfUpdateAvailable(listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(error = APIError(error)))
        checking = false
    }


}
