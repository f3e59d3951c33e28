/*
 * Asks the server to migrate the current user and reports the result to a listener through one
 * asynchronous call. The token and locale language come from AppState. A job location in the reply
 * counts as success; without one, the reply is turned into an error. One flag blocks a second
 * request while one is in flight, and each callback clears it after the listener has been told.
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MigrationRepository : BaseRepository() {

    companion object {
        private var instance: MigrationRepository? = null

        /**
         * Creates the repository on the first call and returns that same object on later calls.
         */
        fun instance(): MigrationRepository {
            if (instance == null)
                instance = MigrationRepository()
            return instance!!
        }
    }

    /**
     * Set before the request is enqueued. While it is true, migrateUser returns at once and never
     * calls that caller's listener.
     */
    private var migrating: Boolean = false

    fun migrateUser(listener: APIResponse<String>) {
        if (migrating) return
        migrating = true

        val service = RetrofitServiceFactory.instance().get()

        service.migrateUser(AppState.getToken(), AppState.getLocale().language)
            .enqueue(object : Callback<Any> {
                override fun onFailure(call: Call<Any>, t: Throwable) {
                    listener.onResponse(ResponseWrapper(null, getError(t,
                        MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))))
                    migrating = false
                }

                override fun onResponse(call: Call<Any>, response: Response<Any>) {

                    val location = getJobLocation(response)

                    if (location != null)
                        listener.onResponse(ResponseWrapper(location, null))
                    else {
                        val requestError = getError(response)

                        listener.onResponse(ResponseWrapper(null, requestError))
                    }

                    migrating = false
                }

            })
    }

    override fun onOnlineChecked() {

    }

    override fun reachedEndOfList(error: String) {

    }
}
