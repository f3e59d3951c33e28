/*
 * Shows a modal dialog built from a layout resource and sized to 90% of the screen. The positive
 * button runs a callback that the caller supplies. The negative button only closes the dialog.
 * showPrivacyAlert shows the dialog first and then wires the two buttons, looking each one up
 * through the shown dialog. Both click handlers dismiss the dialog before doing anything else.
 */
package com.android.vpn.views

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.android.vpn.R
import com.android.vpn.utils.BuildUtil

class InfoModal {
    companion object {
        fun showPrivacyAlert(
            context: Context,
            agree: () -> Unit,
        ) {
            // setCancelable(false) stops back presses and outside touches from closing the dialog,
            // so one of the two buttons must be pressed.
            val alertDialog: AlertDialog =
                AlertDialog
                    .Builder(context)
                    .setView(R.layout.dialog_agree_and_continue)
                    .setCancelable(false)
                    .create()
            // For example, a 1080 by 2340 pixel display gives a 972 by 2106 pixel window.
            val width: Int = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
            val height: Int = (context.resources.displayMetrics.heightPixels * 0.9).toInt()
            alertDialog.window?.setLayout(width, height)
            alertDialog.show()

            alertDialog?.findViewById<AppButton>(R.id.btn_positive)?.apply {
                setOnClickListener { v ->
                    this@Companion.onAgreeClicked(alertDialog, agree, v)
                }
            }
            alertDialog?.findViewById<Button>(R.id.btn_negative)?.apply {
                setOnClickListener { v ->
                    this@Companion.onCancelClicked(alertDialog, v)
                }
            }
            // On TV builds, focus starts on the agree button, so a remote can confirm without
            // navigating first.
            if (BuildUtil.isTVBuild) {
                alertDialog.findViewById<Button>(R.id.btn_positive)?.requestFocus()
            }
        }

        private fun onAgreeClicked(
            dialog: AlertDialog,
            agree: () -> Unit,
            view: View,
        ) {
            dialog.dismiss()
            agree()
        }

        private fun onCancelClicked(
            dialog: AlertDialog,
            view: View,
        ) {
            dialog.dismiss()
        }
    }
}
