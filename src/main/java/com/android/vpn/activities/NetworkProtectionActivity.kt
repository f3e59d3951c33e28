/*
 * Settings screen for the kill switch, local network access and a shortcut to the system Always-on
 * VPN setting. onCreate inflates the binding and binds its views before setupViews reads both
 * toggles from AppState. Each toggle change is written straight back through saveKillSwitch or
 * saveLocalNetwork. The Always-on row is made visible only on Android O or newer, and not on
 * Android TV or Amazon devices.
 */
package com.android.vpn.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityNetworkProtectionBinding
import com.android.vpn.utils.BuildUtil

class NetworkProtectionActivity : BaseActivity<ActivityNetworkProtectionBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must be set before bindViews and setupViews, because both reach the views
        // through it.
        binding = ActivityNetworkProtectionBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)

        setupViews()
    }

    private fun setupViews() {
        actionBar?.title?.setText(R.string.Settings_NetworkProtection)

        binding?.let {
            // The stored states are applied before the change listeners are attached, so loading
            // them does not write back to AppState.
            it.killswitch?.isChecked = AppState.killSwitchEnabled()
            it.localNetwork?.isChecked = AppState.isLocalNetworkAllowed()

            it.alwaysOn?.setOnClickListener { showAlwaysOnDialog() }
            it.killswitch?.setOnChangeListener { _, _ -> saveKillSwitch() }
            it.localNetwork?.setOnChangeListener { _, _ -> saveLocalNetwork() }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !BuildUtil.isAndroidTV(this) && !BuildUtil.isAmazon) {
                it.alwaysOn.visibility = View.VISIBLE
                it.alwaysOnDivider.visibility = View.VISIBLE
            }
        }

        actionBar?.backButton?.setOnClickListener { finish() }

        binding?.localNetwork?.setTitle(R.string.LocalNetwork_AllowAccess)
        binding?.killswitch?.setTitle(R.string.UI_settingsForm_BindInternetToVPN_AppStore)
    }

    fun saveKillSwitch() {
        // A null binding or switch saves false because of the == true comparison.
        AppState.setKillSwitch(binding?.killswitch?.isChecked == true)
    }

    fun saveLocalNetwork() {
        AppState.allowLocalNetwork(binding?.localNetwork?.isChecked == true)
    }

    fun showAlwaysOnDialog() {
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.AutoConnect_AlwaysOn))
                .setMessage(getString(R.string.AutoConnect_AlwaysOnDescription))
                .setPositiveButton(getString(R.string.Common_Settings)) { dialog, _ ->
                    dialog?.dismiss()
                    // The dialog is dismissed before the system VPN settings screen opens.
                    startActivityForResult(Intent(Settings.ACTION_VPN_SETTINGS), 0)
                }
                .setNegativeButton(getString(R.string.Common_Cancel)) { dialog, _ ->
                    dialog?.dismiss()
                }
                .show()
    }
}
