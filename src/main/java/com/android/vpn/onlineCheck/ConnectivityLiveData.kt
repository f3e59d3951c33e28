/*
 * Reports internet reachability to lifecycle-aware observers as a Boolean. While it has active
 * observers, it posts the current state once and then follows a system network callback. The
 * callback is registered in onActive and removed in onInactive, so the two calls must stay paired.
 */
package com.android.vpn.onlineCheck

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import androidx.lifecycle.LiveData

// Emits true while a network with internet capability is available.
class ConnectivityLiveData(context: Context) : LiveData<Boolean>() {
    private val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun onActive() {
        super.onActive()
        // Seeds the value from the active network so observers do not wait for a callback; with no
        // active network the capabilities are null and false is posted.
        val connection = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(connection)
        postValue(capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
        val builder = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        connectivityManager.registerNetworkCallback(
            builder.build(),
            networkCallback
        )
    }

    /**
     * postValue hands each update to the main thread, so these callbacks may run on a system
     * thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            postValue(true)
        }

        override fun onLost(network: Network) {
            postValue(false)
        }
    }

    override fun onInactive() {
        super.onInactive()
        // Unregisters the same instance registered in onActive; registering it again without this
        // step makes the system reject the call.
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

}
