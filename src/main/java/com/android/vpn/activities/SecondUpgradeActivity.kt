/*
 * Sends the user down one of three upgrade paths: openUpgrade either returns at once, starts
 * SecondUpgradeActivity with a fromPromo extra, or shows a dialog. The dialog's OK button opens
 * the user's upgrade link with ACTION_VIEW. The companion functions need only a Context, so any
 * screen can call them without an instance. The activity itself only inflates and binds its
 * layout.
 */
package com.android.vpn.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.SecondActivityUpgradeBinding
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.showCustomToast

class SecondUpgradeActivity : BaseActivity<SecondActivityUpgradeBinding>() {

    companion object {
        /**
         * The dialog is cancelable, so a back press dismisses it without running either button
         * handler.
         */
        fun showUpgradeDialog(context: Context) {
            AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage(R.string.Amazon_Upgrade_Msg)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.Common_OK)) { dialog, which ->
                    onUpgradeConfirmed(context, dialog, which)
                }
                .setNegativeButton(context.getString(R.string.Common_Cancel)) { dialog, which ->
                    onUpgradeCancelled(dialog, which)
                }
                .show()
        }

        @Suppress("UNUSED_PARAMETER")
        fun onUpgradeConfirmed(context: Context, dialog: DialogInterface, which: Int) {
            // Opens the link from AppState.getUser().getUpgradeLink with ACTION_VIEW; when no app
            // can handle it, the ActivityNotFoundException is caught and a long toast is shown
            // instead of crashing.
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(AppState.getUser().getUpgradeLink(context)),
                    ),
                )
            } catch (ignored: ActivityNotFoundException) {
                context.showCustomToast(
                    R.string.activity_no_resolution_browser,
                    Toast.LENGTH_LONG,
                )
            }
        }

        @Suppress("UNUSED_PARAMETER")
        fun onUpgradeCancelled(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        fun openUpgrade(context: Context, fromPromo: Boolean = false) {
            // When BuildUtil.isAmazon is true, nothing happens: no screen opens and no dialog is
            // shown.
            if (BuildUtil.isAmazon) {
                return
            }

            // The in-app screen needs isInAppEnabled on the user and isNoPlayStore false; if
            // either fails, for example in-app enabled on a build with isNoPlayStore set, the
            // dialog is shown instead.
            if (AppState.getUser().isInAppEnabled && !BuildUtil.isNoPlayStore) {
                val intent = Intent(context, SecondUpgradeActivity::class.java)
                // fromPromo defaults to false, so callers that omit it still send the extra, set
                // to false.
                intent.putExtra("fromPromo", fromPromo)
                context.startActivity(intent)
            } else {
                showUpgradeDialog(context)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SecondActivityUpgradeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        bindViews(binding!!.root)
    }
}
