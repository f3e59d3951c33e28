/*
 * Fetches the recommended and full server lists through repositories and publishes them through
 * LiveData held in the companion object, along with any request error sorted into shared error
 * flags. It also stores the user's server choice. getServers uses the loading flag to block
 * overlapping requests, and its callback clears that flag on the main dispatcher before
 * publishing. Saving a server always resets the quick server and refreshes widgets with the
 * current VPN connection state.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.VpnServer
import com.android.vpn.repositories.BaseRepository.APIResponse
import com.android.vpn.repositories.LookupRepository
import com.android.vpn.repositories.PingRepository
import com.android.vpn.repositories.ServersRepository
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.SentryType
import io.sentry.SentryLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServersViewModel : BaseViewModel() {

    /**
     * Companion fields are shared by every instance, so observers keep the same results across
     * ViewModel recreation.
     */
    companion object {
        var servers: MutableLiveData<List<VpnServer>> = MutableLiveData()
        var lookup: MutableLiveData<List<VpnServer>> = MutableLiveData()
        val requestError: VolatileLiveData<RequestError> = VolatileLiveData()
        var bandwidthSpent: VolatileLiveData<Boolean> = VolatileLiveData()

    }

    private var loading = false

    /**
     * Ping data is attached before the list is published. Only forbidden, API and no-network
     * errors raise flags here; any other error is dropped, unlike in getServers.
     */
    fun getLookup() {
        LookupRepository.instance().getRecommended(object : APIResponse<List<VpnServer>> {
            override fun onResponse(responseWrapper: ResponseWrapper<List<VpnServer>>) {
                responseWrapper.data?.apply {
                    PingRepository.instance.mapPingIfNecessary(this)
                }
                // The data is published even when an error is present, so observers may receive
                // null.
                lookup.value = responseWrapper.data
                if (responseWrapper.error != null) {
                    if (forbiddenError(responseWrapper.error)) {
                        BaseViewModel.forbiddenError.value = true
                    } else if (apiError(responseWrapper.error)) {
                        BaseViewModel.apiError.value = true
                    } else if (noNetworkError(responseWrapper.error)) {
                        BaseViewModel.noNetworkError.value = true
                    }
                }
            }
        })
    }

    fun getServers() {
        // A call made while a request is in flight is dropped, not queued. The flag is cleared
        // only by the callback or by setLoading.
        if (loading) {
            return
        }
        loading = true
        ServersRepository.instance().getServers(object : APIResponse<List<VpnServer>> {
            override fun onResponse(responseWrapper: ResponseWrapper<List<VpnServer>>) {
                // Switches to the main dispatcher so the LiveData values are set on the main
                // thread.
                AppScope.get().launch(Dispatchers.Main) {
                    setLoading(false)
                    servers.value = responseWrapper.data
                    if (responseWrapper.error != null) {
                        // The checks run in order and only the first matching category is
                        // reported. For example, an error that is both forbidden and an API error
                        // sets only forbiddenError. Anything unmatched goes to unknownError with
                        // the error itself.
                        if (forbiddenError(responseWrapper.error)) {
                            BaseViewModel.forbiddenError.value = true
                        } else if (apiError(responseWrapper.error)) {
                            BaseViewModel.apiError.value = true
                        } else if (noNetworkError(responseWrapper.error)) {
                            BaseViewModel.noNetworkError.value = true
                        } else if (internalError(responseWrapper.error)) {
                            requestError.value = responseWrapper.error
                        } else {
                            BaseViewModel.unknownError.value = responseWrapper.error
                        }
                    }
                }
            }
        })
    }

    fun isLoading():Boolean {
       return loading
    }

    fun saveServer(server: VpnServer) {
        try {
            // An id of -1 clears the stored server instead of saving it.
            if (server.id == -1)
                AppState.clearServer()
            else AppState.save(server)
            // Picking a server also clears any quick server choice.
            saveQuickServer(null)
            AppUtil.updateWidgets(MyApplication.isVpnConnected)
        } catch (e: Exception) {
            // A null exception message is reported as an empty string.
            CustomSentryManager.reportEvent(message = e.message
                    ?: "", level = SentryLevel.ERROR, type = SentryType.GLOBAL, t = e)
        }
    }

    fun removeDuplicateServers(servers: List<VpnServer>): List<VpnServer> {
        return ServersRepository.instance().removeDuplicateServers(servers)
    }

    fun saveQuickServer(server: VpnServer?) {
        try {
            AppState.saveQuickServer(server)
            AppUtil.updateWidgets(MyApplication.isVpnConnected)
        } catch (e: Exception) {
            CustomSentryManager.reportEvent(message = e.message
                    ?: "", level = SentryLevel.ERROR, type = SentryType.GLOBAL, t = e)
        }
    }
    fun setLoading(l:Boolean) {
        loading = l
    }
}
