/*
 * Fetches the device's geo-IP details and publishes them on companion LiveData shared across
 * instances, along with a loading flag. The request runs in a viewModelScope coroutine, optionally
 * after a delay. A successful response stores the data and asks AppState to check the best
 * location. A failed one clears loading and routes the error to the first matching BaseViewModel
 * channel, with data reset to null only when no category fits.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.android.vpn.AppState
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.GeoIpRepository

class GeoIPViewModel : BaseViewModel() {

    companion object {
        val data = MutableLiveData<GeoIpResponse>()
        val loading = VolatileLiveData<Boolean>()
    }

    /**
     * postDelay waits 1500 ms before the request starts.
     */
    fun refreshIpAddress(postDelay: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            if (postDelay) {
                delay(1500)
            }
            loading.value = true
            GeoIpRepository.instance().getGeoIp(object : BaseRepository.APIResponse<GeoIpResponse> {
                override fun onResponse(responseWrapper: ResponseWrapper<GeoIpResponse>) {
                    if (responseWrapper.data != null) {
                        data.value = responseWrapper.data
                        AppState.checkBestLocation()
                    } else {
                        loading.value = false
                        responseWrapper.error?.let { error ->
                            when {
                                forbiddenError(error) -> {
                                    forbiddenError.value = true
                                }
                                apiError(error) -> {
                                    apiError.value = true
                                }
                                noNetworkError(error) -> {
                                    noNetworkError.value = true
                                }
                                // Checked after the forbidden, API and network cases. For example,
                                // an error with code 404 that matched none of them lands here,
                                // while an error of another type with a null code falls through to
                                // the branch that clears data.
                                internalError(error) -> {
                                    unknownError.value = error
                                }
                                else -> {
                                    data.value = null
                                }
                            }
                        }
                    }
                }
            })
        }
    }

}
