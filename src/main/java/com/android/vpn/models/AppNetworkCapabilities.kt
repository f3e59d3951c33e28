/*
 * Reduces a platform NetworkCapabilities to the transports the app tracks (VPN, Wi-Fi and
 * cellular), copying each only if present. A null input counts as VPN only. hasTransport answers
 * by list membership, so any other transport reports false.
 */
package com.android.vpn.models

import android.net.NetworkCapabilities

class AppNetworkCapabilities() {

  constructor(capabilities: NetworkCapabilities?) : this() {
    when {
      capabilities == null -> this.capabilities.add(NetworkCapabilities.TRANSPORT_VPN)
      else -> {
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
          this.capabilities.add(NetworkCapabilities.TRANSPORT_VPN)
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
          this.capabilities.add(NetworkCapabilities.TRANSPORT_WIFI)
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
          this.capabilities.add(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
      }
    }
  }

  private val capabilities = mutableListOf<Int>()

  fun hasTransport(capability: Int) = capabilities.contains(capability)
}
