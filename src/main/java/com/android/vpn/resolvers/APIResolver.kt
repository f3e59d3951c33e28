/*
 * Resolves a hostname by asking a backend service through a Retrofit call that runs synchronously
 * on the calling thread. It returns null and logs the reason when the call throws, gets a
 * non-success status, or the body has neither an IPv4 nor an IPv6 field.
 */
package com.android.vpn.resolvers

import com.android.vpn.models.HostnameIp
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppLogger

class APIResolver {
    fun resolveHostname(hostname: String): HostnameIp? {
        return try {
            val response = RetrofitServiceFactory.instance().get().resolveUrlIP(hostname).execute()

            if (response.isSuccessful) {
                // A body with both address fields null is treated the same as an empty body.
                response.body()?.takeIf { it.ip != null || it.ipv6 != null } ?: run {
                    AppLogger.e(TAG, "No data")
                    null
                }
            } else {
                AppLogger.e(TAG, "Error code: ${response.code()}")
                null
            }

        } catch (e: Exception) {
            AppLogger.e(TAG, e.toString())
            null
        }
    }

    companion object {
        private const val TAG = "APIResolver"
    }
}
