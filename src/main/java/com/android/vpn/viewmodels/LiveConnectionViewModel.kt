/*
 * Exposes the device's connectivity as read-only LiveData, built once from ConnectivityLiveData
 * and kept for the view model's lifetime.
 */
package com.android.vpn.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.android.vpn.onlineCheck.ConnectivityLiveData

class LiveConnectionViewModel(application: Application) : AndroidViewModel(application) {
    private val connected: LiveData<Boolean> = ConnectivityLiveData(application)

    fun getConnected(): LiveData<Boolean> {
        return connected
    }

}
