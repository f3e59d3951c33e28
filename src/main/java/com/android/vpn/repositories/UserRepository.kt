/*
 * Fetches the signed-in user from the API and, depending on what changed, chains requests for
 * configuration and bandwidth before reporting a single result to the caller's listener. The
 * loading flag makes getUserInfo ignore calls while a chain is running, and the branches that end
 * a chain reset it. pendingResponse keeps the last accepted listener so the server-error alert and
 * onOnlineChecked can restart the same request. One shared instance comes from the companion's
 * instance().
 */
package com.android.vpn.repositories

import android.view.View
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.UnauthorizedError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.BandwidthResponse
import com.android.vpn.models.responses.ConfigurationResponse
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.Preferences
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.MessagesViewModel
import com.android.vpn.viewmodels.ServersViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRepository : BaseRepository() {
    /**
     * Listener of the most recent accepted getUserInfo call, reused by every retry path in this
     * class.
     */
    private var pendingResponse: APIResponse<UserResponse>? = null
    /**
     * True from the start of getUserInfo until the chain reports a result or a retry path clears
     * it.
     */
    private var loading: Boolean = false

    /**
     * Clears loading before showing the alert, or the button's retry would hit the guard in
     * getUserInfo and do nothing; a null error shows code 0.
     */
    private fun handleServerError(error: RequestError?) {
        loading = false
        showAlertWithCountDown(
            error?.code ?: 0,
            View.OnClickListener {
            getUserInfo(pendingResponse)
        })
    }

    fun getUserInfo(listener: APIResponse<UserResponse>? = null) {
        // A call made while another is running returns at once and its listener is never called.
        if (loading) {
            return
        }
        loading = true
        pendingResponse = listener
        RetrofitServiceFactory.instance().get().getUser(AppState.getToken()).enqueue(object : Callback<UserResponse> {
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                // On this path loading stays true; in this class, onOnlineChecked and
                // reachedEndOfList are what clear it afterwards.
                if (!isApiReachable(t)) {
                    checkEndpoints(t)
                    return
                }
                listener?.onResponse(
                    ResponseWrapper(
                        null,
                        getError(
                            t,
                            MyApplication.get()
                                .getString(R.string.Message_CreateUserUnableToProcessError)
                        )
                    )
                )
                loading = false
            }

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                // Set for any HTTP response, including error status codes, since the server was
                // reached.
                BaseViewModel.apiSuccess.value = true
                if (response.isSuccessful) {
                    // Defaults to true, so the forced refresh happens once and then stays off
                    // after the flag is saved as false.
                    val forceConfigUpdate = Preferences["SHOULD_FORCE_CONFIG_UPDATE_18", true]
                    // A changed user hash or a pending forced update triggers a full configuration refresh
                    if (forceConfigUpdate
                        || AppState.getUser().hash != response.body()?.hash
                    ) {
                        MessagesViewModel().getInbox(false)
                        if (forceConfigUpdate) {
                            Preferences.save("SHOULD_FORCE_CONFIG_UPDATE_18", false)
                        }
                        // The new user is stored before the configuration request, so later steps
                        // read the updated AppState.
                        AppState.save(response.body())
                        if (!BuildUtil.isTVBuild) {
                            // Clears the stored access token on every build except TV builds.
                            AppState.saveAccessToken(null)
                        }
                        getConfiguration(response.body()!!, listener)
                    } else {
                        // When the hash is unchanged, bandwidth is fetched only if the already
                        // stored configuration has a limit.
                        if (AppState.getConfiguration().hasBwLimit) {
                            AppState.save(response.body())
                            getBandwidth(response.body()!!, listener)
                        } else {
                            AppState.save(response.body())
                            listener?.onResponse(ResponseWrapper(response.body(), null))
                            loading = false
                        }
                    }
                } else {
                    val error = getError(response)
                    // A 5xx shows a retry alert and leaves the listener uncalled; other errors go
                    // straight to the listener.
                    if (error is Code5xxError) {
                        handleServerError(error)
                    } else {
                        listener?.onResponse(ResponseWrapper(null, handleError(error)))
                        loading = false
                    }
                }
            }
        })
    }

    /**
     * Replaces the message only for UnauthorizedError; any other error is returned unchanged.
     */
    fun handleError(error: RequestError): RequestError {
        if (error is UnauthorizedError) {
            error.error = MyApplication.get().getString(R.string.Message_UnauthorizedAccess)
        }
        return error
    }

    /**
     * Bandwidth is optional: failures or error codes still report the user as a success with no
     * error.
     */
    fun getBandwidth(userResponse: UserResponse, listener: APIResponse<UserResponse>?) {
        RetrofitServiceFactory.instance().get().getBandwidth(AppState.getToken()).enqueue(object : Callback<BandwidthResponse> {
            override fun onFailure(call: Call<BandwidthResponse>, t: Throwable) {
                listener?.onResponse(ResponseWrapper(userResponse, null))
                loading = false
            }

            override fun onResponse(
                call: Call<BandwidthResponse>,
                response: Response<BandwidthResponse>
            ) {
                if (response.isSuccessful) {
                    AppState.save(response.body())
                }
                listener?.onResponse(ResponseWrapper(userResponse, null))
                loading = false
            }
        })
    }

    fun getConfiguration(userResponse: UserResponse, listener: APIResponse<UserResponse>?) {
        RetrofitServiceFactory.instance().get().getConfiguration(AppState.getToken(), AppState.getLocale().language).enqueue(object : Callback<ConfigurationResponse> {
            override fun onResponse(
                call: Call<ConfigurationResponse>,
                response: Response<ConfigurationResponse>
            ) {
                if (response.isSuccessful) {
                    // Compares against the stored value before the save below overwrites it; when
                    // it differs, it waits 2000 ms, then clears the cache and signals
                    // ServersViewModel on the main thread.
                    if (response.body() == null || AppState.getConfiguration().bandwidthSpent != response.body()!!.bandwidthSpent) {
                        AppScope.get().launch {
                            delay(2000)
                            withContext(Dispatchers.Main) {
                                CacheModule.clearCache()
                                ServersViewModel.bandwidthSpent.value = true
                            }
                        }
                    }
                    AppState.save(response.body())
                    // Uses the limit from the new configuration, not the stored one.
                    if (response.body() != null && response.body()!!.hasBwLimit) {
                        getBandwidth(userResponse, listener)
                    } else {
                        listener?.onResponse(ResponseWrapper(userResponse, null))
                        loading = false
                    }
                } else {
                    // A failed configuration request still reports the user as a success.
                    listener?.onResponse(ResponseWrapper(userResponse, null))
                    loading = false
                }
            }

            override fun onFailure(call: Call<ConfigurationResponse>, t: Throwable) {
                listener?.onResponse(ResponseWrapper(userResponse, null))
                loading = false
            }
        })
    }

    /**
     * Resets the guard first so the retry with the saved listener is not ignored.
     */
    override fun onOnlineChecked() {
        loading = false
        getUserInfo(pendingResponse)
    }

    /**
     * Gives the pending listener an APIError carrying the given message.
     */
    override fun reachedEndOfList(error: String) {
        pendingResponse?.onResponse(ResponseWrapper(null, APIError(error)))
        loading = false
    }

    companion object {
        private var instance: UserRepository? = null
        /**
         * Creates the repository on first call and returns the same one afterwards.
         */
        fun instance(): UserRepository {
            if (instance == null) {
                instance = UserRepository()
            }
            return instance!!
        }
    }
}
