/*
 * Holds one server's hostname with optional IPv4 and IPv6 addresses, and derives connection
 * targets from them based on AppState's current tunnel protocol setting. gatewayIp picks the
 * address to dial, selectedHostname tags the hostname with -v4 or -v6 to match that choice, and
 * serverPrefix exposes the tagged first label. Each getter reads the setting again on every
 * access, so results follow changes to it.
 */
package com.android.vpn.models

import com.android.vpn.AppState
import com.google.gson.annotations.SerializedName

data class HostnameIp(@SerializedName("hostname") var hostname: String?,
                      @SerializedName("ip") val ip: String?,
                      val ipv6: String?) {

  /**
   * Tries the addresses in the order the setting allows, then falls back to the hostname, then to
   * an empty string. For example, IPv6_PREFERRED with only ip set returns ip, while IPv6_ONLY
   * returns the hostname.
   */
  val gatewayIp: String
    get() = when (AppState.getInternetProtocolType()) {
      VPNTunnelInternetProtocol.IPv4_PREFERRED -> {
        when {
          ip != null -> ip
          ipv6 != null -> ipv6
          hostname != null -> hostname!!
          else -> ""
        }
      }
      VPNTunnelInternetProtocol.IPv6_PREFERRED -> {
        when {
          ipv6 != null -> ipv6
          ip != null -> ip
          hostname != null -> hostname!!
          else -> ""
        }
      }
      VPNTunnelInternetProtocol.IPv4_ONLY -> {
        when {
          ip != null -> ip
          hostname != null -> hostname!!
          else -> ""
        }
      }
      VPNTunnelInternetProtocol.IPv6_ONLY -> {
        when {
          ipv6 != null -> ipv6
          hostname != null -> hostname!!
          else -> ""
        }
      }
    }

  val serverPrefix: String
    get() = selectedHostname.substringBefore(".")

  /**
   * Removes whichever of -v4, -v6 or -ds is found first, checked in that order, then re-tags the
   * first label for the chosen family. For example, s1-ds.a.b under IPv4_PREFERRED with ip set
   * becomes s1-v4.a.b, so serverPrefix is s1-v4. With no usable address, the untouched hostname is
   * returned.
   */
  private val selectedHostname: String
    get() {

      val originalHostname = when {
        hostname?.contains("-v4") == true -> hostname?.replace("-v4", "").orEmpty()
        hostname?.contains("-v6") == true -> hostname?.replace("-v6", "").orEmpty()
        hostname?.contains("-ds") == true -> hostname?.replace("-ds", "").orEmpty()
        else -> hostname.orEmpty()
      }

      //The actual server name is the first label of the hostname
      val actualServerName = originalHostname.substringBefore(".")

      with(AppState.getInternetProtocolType()) {
        return when (this) {
          VPNTunnelInternetProtocol.IPv4_PREFERRED -> {
            when {
              ip != null -> originalHostname.replaceFirst(actualServerName, "$actualServerName-v4")
              ipv6 != null -> originalHostname.replaceFirst(actualServerName, "$actualServerName-v6")
              else -> hostname.orEmpty()
            }
          }
          VPNTunnelInternetProtocol.IPv6_PREFERRED -> {
            when {
              ipv6 != null -> originalHostname.replaceFirst(actualServerName, "$actualServerName-v6")
              ip != null -> originalHostname.replaceFirst(actualServerName, "$actualServerName-v4")
              else -> hostname.orEmpty()
            }
          }
          VPNTunnelInternetProtocol.IPv4_ONLY -> {
            when {
              ip != null -> originalHostname.replaceFirst(actualServerName, "$actualServerName-v4")
              else -> hostname.orEmpty()
            }
          }
          VPNTunnelInternetProtocol.IPv6_ONLY -> {
            when {
              ipv6 != null -> originalHostname.replaceFirst(actualServerName, "$actualServerName-v6")
              else -> hostname.orEmpty()
            }
          }
          else -> ip ?: ipv6 ?: hostname ?: ""
        }
      }
    }

  /**
   * Returns a copy without the IPv6 address, so both IPv6 settings fall back to ip or the
   * hostname.
   */
  fun clearIPv6() = HostnameIp(hostname, ip, null)

  override fun toString(): String {
    return "HostnameIp{hostname='" + hostname + "', ip='" + ip + "', ipv6='" + ipv6 + "'}"
  }
}
