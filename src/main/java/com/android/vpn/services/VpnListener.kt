package com.android.vpn.services

/**
 * Callbacks from a protocol wrapper (services/wrapper) to whoever drives the connection, in the
 * order a connection goes through them. Errors, retries and forced disconnects reach
 * VpnManagerService through ReconnectInteractor.ReconnectListener instead.
 */
interface VpnListener {

    fun onConnecting()

    /**
     * @param skipMultihop true when the multihop redirect must not be requested for this connect,
     * for example when the tunnel was already up before the listener was attached.
     */
    fun onConnected(skipMultihop: Boolean = false)

    fun onDisconnecting()

    fun onDisconnected()

    /**
     * The server rejected the credentials; message is ready to show.
     */
    fun onAuthError(message: String)
}
