/*
 * Wraps the activity's VPN reconnect call as a single action object.
 */
package com.android.vpn.activities

class ReconnectVpnAction(private val activity: TabBarActivity) {
    fun run() = activity.reconnectVPN()
}
