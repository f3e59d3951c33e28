/*
 * Starts the VPN through VpnManagerService on a background thread, using its base context and
 * ignoring the intent's contents.
 */
package com.android.vpn.services

import android.app.IntentService
import android.content.Intent

import com.android.vpn.utils.AppLogger

class VpnConnectService : IntentService("Vpn Connect Service") {
    override fun onHandleIntent(intent: Intent?) {
        AppLogger.i("VpnConnectService", "Vpn Connect Service started")
        VpnManagerService.startVpnService(baseContext)
    }
}
