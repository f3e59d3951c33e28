/*
 * Keeps endpoint host names and matching IP strings, plus an index into them, with one shared
 * instance in the companion. Callers fill the lists and move currentEndpoint.
 */
package com.android.vpn.onlineCheck

import android.net.Uri

class EndpointAndConnectivityData {
    internal var endpointsUrls = ArrayList<String>()
    internal var endpointsUrlIps = ArrayList<String>()
    internal var currentEndpoint = 0

    init {
        endpointsUrls = ArrayList()
        endpointsUrlIps = ArrayList()
    }

    /**
     * With two URLs and currentEndpoint 2, the index is past the list, so this returns the fixed
     * default host instead.
     */
    internal val newEndpoint: String?
        get() =
            if (currentEndpoint < endpointsUrls.size)
                endpointsUrls[currentEndpoint]
            else
                Uri.parse("https://api.provider.example/").host

    /**
     * Reads its own list, so it can fall back even when newEndpoint still finds an entry.
     */
    internal val newEndpointIp: String?
        get() =
            if (currentEndpoint < endpointsUrlIps.size)
                endpointsUrlIps[currentEndpoint]
            else
                Uri.parse("https://api.provider.example/").host

    companion object {
        val instance = EndpointAndConnectivityData()
    }

}
