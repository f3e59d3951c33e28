/*
 * Base for screens that drive a VPN connection. It observes the shared connection status and
 * routes each state to an abstract callback. It connects once the VPN prepare request (code 1010)
 * returns OK. It shows at most one error dialog at a time, and none when the stored dismissed
 * error id has caught up with the current error id. Tapping OK persists that id, so the same error
 * is not shown again.
 */
package com.android.vpn.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.viewbinding.ViewBinding

import com.android.vpn.R
import com.android.vpn.models.ConnectionState
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.VpnViewModel

abstract class VpnConnectActivity : BaseActivity<ViewBinding>() {
    var vpnViewModel: VpnViewModel? = null

    var errorConnectionId: Long = 0L
    var dismissedErrorConnectionId: Long = 0L

    var errorDialog: AlertDialog? = null

    abstract fun onConnecting()

    abstract fun onDisconnecting()

    abstract fun onConnected()

    abstract fun onDisconnected()

    internal abstract fun onPrepareCanceled()

    /**
     * Treats a prepare that is already granted as an OK result for request 1010, which goes on to
     * connect the VPN.
     */
    fun onPrepared() = onActivityResult(1010, Activity.RESULT_OK, intent)

    open fun onErrorDialogDismissed() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vpnViewModel = ViewModelProviders.of(this)[VpnViewModel::class.java]
        VpnViewModel.status.observe(this) {
            when (it!!) {
                ConnectionState.CONNECTING -> onConnecting()
                ConnectionState.DISCONNECTING -> onDisconnecting()
                ConnectionState.CONNECTED -> onConnected()
                // NO_BANDWIDTH is handled the same way as a plain disconnect.
                ConnectionState.DISCONNECTED, ConnectionState.NO_BANDWIDTH -> onDisconnected()
            }
        }
    }

    fun onVpnError(message: String) {
        hideProgress()
        showErrorDialog(message)
    }

    fun showErrorDialog(message: String) {
        errorConnectionId = DataUtil.getErrorConnectionId()
        if (errorDialog == null && !isFinishing) {
            // Example: error id 5 with dismissed id 4 shows the dialog, while dismissed id 5
            // leaves errorDialog null.
            errorDialog = if (dismissedErrorConnectionId < errorConnectionId) {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.Common_OK)) { dialog, _ ->
                        dismissedErrorConnectionId = errorConnectionId
                        DataUtil.setDismissedErrorConnectionId(dismissedErrorConnectionId)
                        dialog.dismiss()
                    }
                    .show()
                    .also {
                        // Clearing errorDialog on any dismiss, including the one from onPause,
                        // lets a later error open a new dialog.
                        it.setOnDismissListener {
                            errorDialog = null
                            onErrorDialogDismissed()
                        }
                    }
            } else null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1010: result of the VPN prepare request
        if (requestCode == 1010) {
            if (resultCode == Activity.RESULT_OK)
                vpnViewModel?.connectVpn()
            else onPrepareCanceled()
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        hideErrorDialog()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reloads both ids from DataUtil so that the dialog check uses the stored values after a
        // pause.
        errorConnectionId = DataUtil.getErrorConnectionId()
        dismissedErrorConnectionId = DataUtil.getDismissedErrorConnectionId()
    }

    fun hideErrorDialog() {
        errorDialog?.dismiss()
    }
}
