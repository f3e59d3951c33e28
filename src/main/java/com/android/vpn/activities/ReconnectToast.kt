package com.android.vpn.activities

import android.content.Context
import android.widget.Toast
import com.android.vpn.R
import com.android.vpn.views.showCustomToast

/**
 * Tells the user that a changed setting takes effect only after the VPN reconnects. Shown after
 * every change to such a setting, whether or not the VPN is connected at the time.
 */
fun showChangeRequiresReconnectToast(context: Context) {
    context.showCustomToast(R.string.Settings_ChangeRequiresReconnect, Toast.LENGTH_LONG)
}
