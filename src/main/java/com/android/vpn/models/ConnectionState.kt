/*
 * Lifecycle phases of the VPN connection, plus a no-bandwidth state.
 */
package com.android.vpn.models

enum class ConnectionState {
  CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED, NO_BANDWIDTH
}
