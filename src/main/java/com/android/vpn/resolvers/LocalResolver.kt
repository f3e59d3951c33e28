/*
 * Resolves a hostname with the system resolver through InetAddress.getByName, which blocks the
 * calling thread. It returns one address string, or null with the error logged when the lookup
 * fails.
 */
package com.android.vpn.resolvers

import com.android.vpn.models.HostnameIp
import com.android.vpn.utils.AppLogger
import java.net.InetAddress

class LocalResolver {
    fun resolveHostname(hostname: String): HostnameIp? {
        return try {
            val adress = InetAddress.getByName(hostname)
            HostnameIp(hostname, adress.hostAddress, null)
        } catch (e: Exception) {
            AppLogger.e(TAG, e.toString())
            null
        }
    }

    companion object {
        private const val TAG = "LocalResolver"
    }
}
