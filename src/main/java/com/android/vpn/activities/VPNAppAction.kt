/*
 * Handles a link that asks to connect or disconnect the VPN. With no stored token it closes and
 * opens login. It runs the base connect flow only when the requested action would change the
 * current VPN state, and otherwise closes without showing anything.
 */
package com.android.vpn.activities

import android.content.Intent
import android.os.Bundle

import com.android.vpn.AppState
import com.android.vpn.MyApplication

class VPNAppAction : WidgetVpnConnectActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            if (AppState.getToken().isEmpty()) {
                finishSilently(savedInstanceState)
                startActivity(Intent(this, LoginActivity::class.java))
                return
            }

            val action = intent.data?.getQueryParameter("action")?.let {
                // Strips double quotes so that a quoted value still matches the checks below.
                val response = it.replace("\"", "")
                response
            }
            if ((action?.lowercase() != "connect" && action?.lowercase() != "disconnect")
                || (MyApplication.isVpnConnected && action?.lowercase() == "connect")
                || (!MyApplication.isVpnConnected && action?.lowercase() == "disconnect")
            ) {
                finishSilently(savedInstanceState)
                return
            }
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            // finishSilently sets callOnlySuper first, so a failure after it has run does not call
            // the base onCreate a second time.
            if (!callOnlySuper) finishSilently(savedInstanceState)
        }
    }

    // Runs only the base onCreate and closes the activity right away
    fun finishSilently(savedInstanceState: Bundle?) {
        callOnlySuper = true
        super.onCreate(savedInstanceState)
        finish()
    }
}
