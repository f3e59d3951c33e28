package com.android.vpn.vpn

/**
 * The connection state as the protocol wrappers track it, mapped from each engine's own states.
 */
enum class VpnConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    AUTH_FAILED
}
