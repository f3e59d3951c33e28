/*
 * Sends a logout request carrying the current token and always reports true to the listener,
 * whether the call gets a response or fails, so the caller goes on regardless of the server. The
 * base-class hooks do nothing here, and one shared instance comes from instance().
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A repository that simplifies the initialization process of the logout flow
 */
class LogoutRepository : BaseRepository() {

    var listener: APIResponse<Boolean>? = null

    fun logout(listener: APIResponse<Boolean>?) {
        this.listener = listener
        // The callbacks use the listener parameter rather than the field, although both hold the
        // same value.
        RetrofitServiceFactory.instance().get().logout(AppState.getToken()).enqueue(object : Callback<Any> {
            override fun onFailure(call: Call<Any>, t: Throwable) {
                listener?.onResponse(ResponseWrapper(true, null))
            }

            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                listener?.onResponse(ResponseWrapper(true, null))
            }
        })
    }

    override fun onOnlineChecked() {}

    override fun reachedEndOfList(error: String) {}

    // -----------------------------------------------------------------------------------
    // companion object
    // -----------------------------------------------------------------------------------

    companion object {

        private var repo: LogoutRepository? = null
        fun instance(): LogoutRepository {
            if (repo == null) repo = LogoutRepository()
            return repo!!
        }
    }
}
