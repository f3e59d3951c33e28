/*
 * Asks ConnectionRepository whether the device is connected and publishes the answer on a shared
 * LiveData. The companion holds both the flag and a single instance, so callers can share one
 * checker and one result.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.android.vpn.models.ResponseWrapper
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.ConnectionRepository

class ConnectionViewModel : ViewModel() {

    companion object {
        var connected = MutableLiveData<Boolean>()
        val instance: ConnectionViewModel = ConnectionViewModel()
    }

    fun checkConnection() {
        ConnectionRepository.instance().checkConnection(object : BaseRepository.APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                try {
                    // A null result counts as connected. Any Throwable thrown while launching is
                    // swallowed.
                    viewModelScope.launch(Dispatchers.Main) {
                        // Assume connected if could not obtain.
                        connected.value = responseWrapper.data ?: true
                    }
                } catch (ignore: Throwable) {}
            }
        })
    }

}
