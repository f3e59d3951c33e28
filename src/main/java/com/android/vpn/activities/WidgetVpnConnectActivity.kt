/*
 * Toggles the VPN from outside the main screen. It shows progress while the state changes and
 * closes itself once the state settles or the attempt ends. onCreate schedules the toggle. The
 * connect, cancel, error and disconnect callbacks from VpnConnectActivity then route to
 * dismissAndFinish. A disconnect may first wait until the base class's disconnectDismissTime has
 * passed.
 */
package com.android.vpn.activities

import android.app.NotificationManager
import android.os.Bundle
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.android.vpn.MyApplication
import com.android.vpn.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class WidgetVpnConnectActivity : VpnConnectActivity() {

    private var disconnectJob: Job? = null
    /**
     * A subclass that overrides this to true gets the base onCreate without the automatic toggle.
     */
    open var callOnlySuper = false

    override fun onConnecting() {
        showProgress(getString(R.string.MainForm_ConnectionState_Connecting))
    }

    override fun onDisconnecting() {
        showProgress(getString(R.string.MainForm_ConnectionState_Disconnecting))
    }

    override fun onConnected() {
        dismissAndFinish()
    }

    override fun onPrepareCanceled() {
        dismissAndFinish()
    }

    private fun dismissAndFinish() {
        hideProgress()
        finish()
    }

    /**
     * The message is ignored and the screen simply closes.
     */
    fun onAuthError(message: String) {
        dismissAndFinish()
    }

    override fun onErrorDialogDismissed() {
        dismissAndFinish()
    }

    /**
     * The current connection flag decides whether to disconnect or to prepare a connection.
     * Notification 101 is cancelled in both cases.
     */
    private fun toggleVpnConnection() {
        if (MyApplication.isVpnConnected) {
            vpnViewModel?.disconnectVpn()
        } else {
            vpnViewModel?.prepareVpn(null, this)
        }
        (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(101)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!callOnlySuper) {
            // The 100 ms wait happens off the main thread, and the toggle then runs on Main.
            // Because the job belongs to lifecycleScope, it is cancelled if the activity is
            // destroyed first.
            lifecycleScope.launch(Dispatchers.IO) {
                delay(100)
                withContext(Dispatchers.Main) {
                    toggleVpnConnection()
                }
            }
        }
    }

    override fun onDisconnected() {
        // For example, with disconnectDismissTime 5000 and uptime 4200, the code waits 900 ms and
        // checks again. Any earlier pending check is cancelled first, so only one is ever queued.
        // A time of zero or one already past closes the screen at once.
        if (disconnectDismissTime > 0 && disconnectDismissTime > SystemClock.uptimeMillis()) {
            val timeToDismissDisconnected = (disconnectDismissTime - SystemClock.uptimeMillis()) + 100
            disconnectJob?.cancel()
            disconnectJob = lifecycleScope.launch(Dispatchers.Main) {
                delay(timeToDismissDisconnected)
                // Check again once the dismiss time has passed
                onDisconnected()
            }
        } else {
            dismissAndFinish()
        }
    }
}
