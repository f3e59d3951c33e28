/*
 * Three connection kinds: not peer-to-peer, peer-to-peer, or none.
 */
package com.android.vpn.models

enum class ConnectionType {
  NotP2P, P2P, None
}
