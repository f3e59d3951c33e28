/*
 * Fetches the VPN server list from the lookup endpoint and passes only the recommended servers to
 * a single stored listener. getRecommended stores the listener, sets inFlight so overlapping calls
 * are dropped, and enqueues the request. The callbacks then do one of three things: deliver a
 * ResponseWrapper, hand an unreachable-API failure to checkEndpoints, or, for a Code5xxError, show
 * a countdown alert whose action calls retryRequest. The overrides onOnlineChecked and
 * reachedEndOfList either resend with the saved listener or report the given message as an
 * APIError. inFlight has to be cleared on each finishing path, or later calls are ignored.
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
import com.android.vpn.models.VpnServer
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.viewmodels.BaseViewModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LookupRepository : BaseRepository() {

    companion object {
        private var instance: LookupRepository? = null

        /**
         * Creates the instance lazily on first use, so every caller shares one listener and one
         * inFlight flag.
         */
        fun instance(): LookupRepository {
            if (instance == null) {
                instance = LookupRepository()
            }
            return instance!!
        }

        /**
         * Reissues getRecommended with the listener saved by the most recent call.
         */
        fun retryRequest(instance: LookupRepository, view: View) {
            instance.getRecommended(instance.listener)
        }
    }

    var listener: APIResponse<List<VpnServer>>? = null
    private var inFlight = false

    private fun handleServerError(errorResponse: RequestError) {
        inFlight = false
        showAlertWithCountDown(errorResponse.code ?: 0) { view ->
            retryRequest(this, view)
        }
    }

    fun getRecommended(listener: APIResponse<List<VpnServer>>?) {

        // A call made while a request is pending returns here, so its listener is neither stored
        // nor ever called.
        if (inFlight) return

        inFlight = true

        this.listener = listener

        RetrofitServiceFactory.instance().get().getLookup(
            AppState.getToken(),
            AppState.getLocale().language
        ).enqueue(object : Callback<List<VpnServer>> {
            override fun onFailure(call: Call<List<VpnServer>>, t: Throwable) {
                // inFlight stays true on this path; onOnlineChecked or reachedEndOfList resets it.
                if (!isApiReachable(t)) {
                    checkEndpoints(t)
                    return
                }
                listener?.onResponse(
                    ResponseWrapper(
                        null, getError(
                            t,
                            MyApplication.get().getString(R.string.Message_TryAgainLater)
                        )
                    )
                )
                inFlight = false
            }

            override fun onResponse(
                call: Call<List<VpnServer>>,
                response: Response<List<VpnServer>>
            ) {
                // Set for every HTTP response, including error codes, because the server did
                // answer.
                BaseViewModel.apiSuccess.value = true

                if (response.isSuccessful) {
                    if (response.body().isNullOrEmpty()) {
                        // A 204 is reported as success with null data; an empty list under another
                        // success code falls through and yields an empty list.
                        if (response.code() == 204) {
                            listener?.onResponse(ResponseWrapper(null, null))
                            inFlight = false
                            return
                        }
                    }

                    val servers = ArrayList(response.body()!!)
                    // Stamps each child with its parent's id before filtering, e.g. children of
                    // the server with id 7 get parentId 7.
                    for (parentVpnServer in servers) {
                        val children = parentVpnServer.children ?: listOf()
                        for (childVpnServer in children) {
                            childVpnServer.parentId = parentVpnServer.id
                        }
                    }

                    // Keep only the recommended servers
                    for (i in servers.indices.reversed()) {
                        // Walks indices from the end so that removeAt never shifts entries not yet
                        // checked; for [A rec, B not, C rec] it checks 2, 1, 0 and leaves [A, C].
                        if (!servers[i].isRecommended) {
                            servers.removeAt(i)
                        }
                    }

                    listener?.onResponse(ResponseWrapper(servers, null))
                } else {
                    val error = getError(response)
                    // Only 5xx errors go to the retry alert; every other error reaches the
                    // listener.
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
        inFlight = false
        getRecommended(listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        inFlight = false
    }
}
