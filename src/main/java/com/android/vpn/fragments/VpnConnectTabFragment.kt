/*
 * Reports VPN errors in a dialog that appears at most once per error connection id. DataUtil
 * persists the latest error id and the last one the user acknowledged. onResume reloads both, and
 * showErrorDialog compares them so an error already confirmed with OK is not shown again. The
 * dialog's dismiss listener clears the reference so a later error can open a new one.
 */
package com.android.vpn.fragments

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.viewbinding.ViewBinding
import com.android.vpn.R
import com.android.vpn.utils.DataUtil

abstract class VpnConnectTabFragment<T : ViewBinding> :
    VpnConnectFragment<T>() {

    private var errorDialog: AlertDialog? = null
    private var errorConnectionId: Long = 0
    private var dismissedErrorConnectionId: Long = 0

    override fun onPause() {
        super.onPause()
        // Dismissing here fires the dismiss listener but records no acknowledgement, so the same
        // error can reappear after resume.
        hideErrorDialog()
    }

    override fun onResume() {
        super.onResume()
        errorConnectionId = DataUtil.getErrorConnectionId()
        dismissedErrorConnectionId = DataUtil.getDismissedErrorConnectionId()
    }

    fun hideErrorDialog() {
        errorDialog?.dismiss()
    }

    override fun onVpnError(message: String) {
        hideProgress()
        showErrorDialog(message)
    }

    fun showErrorDialog(message: String) {
        errorConnectionId = DataUtil.getErrorConnectionId()
        // Only one dialog at a time, and none while removing. Example: dismissed 4 and error 5
        // shows the dialog; after OK, dismissed becomes 5, and 5 < 5 fails until a newer error id
        // appears.
        if (errorDialog == null &&
            !isRemoving &&
            dismissedErrorConnectionId < errorConnectionId
        ) {
            errorDialog = AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Common_OK)) { di: DialogInterface, l: Int ->
                    dismissedErrorConnectionId = errorConnectionId
                    // Only the OK button persists the acknowledgement; cancelling with back or an
                    // outside tap does not.
                    DataUtil.setDismissedErrorConnectionId(dismissedErrorConnectionId)
                    di.dismiss()
                }
                .show()
            errorDialog?.setOnDismissListener {
                errorDialog = null
                onErrorDialogDismissed()
            }
        }
    }

    fun onErrorDialogDismissed() {
    }
}
