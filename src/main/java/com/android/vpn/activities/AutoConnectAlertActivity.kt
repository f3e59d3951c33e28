/*
 * Shows a dialog for a network described by the NetworkWrapper in the "NETWORK" extra. The user
 * can turn the VPN on or off, or ignore the network. If "remember" is checked, saveOption stores
 * the choice. For the mobile network, marked by id -1, it goes to AppState. For Wi-Fi it goes to
 * the selected-networks list held by DataUtil. Each button then signals
 * WiFiViewModel.autoConnectChanged and dismisses the dialog, and any dismissal finishes the
 * activity. A value on VpnViewModel.closeAutoConnect also closes the screen, and the matching
 * notification is cancelled on open.
 */
package com.android.vpn.activities

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.databinding.AutoconnectDialogBinding
import com.android.vpn.models.AutoConnectMode
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.models.wrappers.NetworkWrapper
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.viewmodels.WiFiViewModel
import androidx.viewbinding.ViewBinding

/**
 * Dialog screen asking what to do when joining a network
 */
class AutoConnectAlertActivity : BaseActivity<ViewBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any emitted value finishes the activity; the Boolean is ignored.
        VpnViewModel.closeAutoConnect.observe(
            this,
            Observer { canceled: Boolean -> onCloseAutoConnect(canceled) },
        )

        // Callers must put a NetworkWrapper under "NETWORK"; a missing or different value makes
        // this cast throw.
        val wrapper: NetworkWrapper = intent.getSerializableExtra("NETWORK") as NetworkWrapper

        val binding = AutoconnectDialogBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this)
            .setView(binding.root)
            .show()

        // The VPN state is read once here, and the click handler reads it again, so the label and
        // the action taken can differ if the state changes in between.
        if (MyApplication.isVpnConnected) {
            binding.protectButton.setText(R.string.MainPage_DisableVPN)
            binding.message.setText(R.string.AutoConnect_Disable_Message)
        } else {
            binding.protectButton.setText(R.string.MainPage_EnableVPN)
            binding.message.setText(R.string.AutoConnect_Dialog_Message)
        }


        // When the VPN is off, the choice is saved as PROTECT and the connect screen is opened.
        // When it is on, the choice is saved as DISABLE.
        binding.protectButton.setOnClickListener {
            if (!MyApplication.isVpnConnected) {
                saveOption(binding.rememberCheckbox, AutoConnectOption.PROTECT, wrapper)
                startActivity(Intent(this, WidgetVpnConnectActivity::class.java))
            } else {
                saveOption(binding.rememberCheckbox, AutoConnectOption.DISABLE, wrapper)
            }
            WiFiViewModel.autoConnectChanged.value = true
            dialog.dismiss()
        }

        binding.ignoreButton.setOnClickListener {
            saveOption(binding.rememberCheckbox, AutoConnectOption.IGNORE, wrapper)
            WiFiViewModel.autoConnectChanged.value = true
            dialog.dismiss()
        }

        // Back, outside taps and button clicks all end here, so no empty activity stays behind the
        // dialog.
        dialog.setOnDismissListener {
            finish()
        }

        binding.ssidValue.text = wrapper.ssid

        if (wrapper.isEncrypted) {
            binding.securityValue.setText(R.string.AutoConnect_Encrypted)
        } else {
            binding.securityValue.setText(R.string.AutoConnect_Unencrypted)
        }

        // Id -1 stands for the mobile network, which has no SSID or security details to show.
        if (wrapper.id == -1) {
            binding.header.setText(R.string.AutoMode_MobileNetwork)
            binding.detailsLayout.visibility = View.GONE
        }

        // While the VPN is connected, the disable button works only with "remember" checked. The
        // listener fires only on changes, so the starting state comes from the layout.
        binding.rememberCheckbox.setOnCheckedChangeListener { _, checked: Boolean ->
            if (!checked && MyApplication.isVpnConnected) {
                binding.protectButton.isEnabled = false
                binding.protectButton.alpha = 0.2f
            } else {
                binding.protectButton.isEnabled = true
                binding.protectButton.alpha = 1.0f
            }
        }

        // Clears the auto-connect notification under id 101, since the choice is now being made
        // here.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.cancel(AUTO_CONNECT_NOTIFICATION)
    }

    private fun onCloseAutoConnect(close: Boolean) {
        finish()
    }

    /**
     * Does nothing unless the checkbox is checked. The mobile choice is stored as the enum
     * ordinal, so reordering AutoConnectOption changes the meaning of saved values. A Wi-Fi entry
     * is matched with equals: if [A, B] holds an entry equal to B, only its option is updated and
     * the size stays 2. A new C is appended, giving 3 entries. The whole list is then written
     * back.
     */
    fun saveOption(checkBox: CheckBox, option: AutoConnectOption, wrapper: NetworkWrapper) {
        if (checkBox.isChecked) {
            if (wrapper.id == -1) {
                AppState.save(AutoConnectMode.MOBILE, option.ordinal)
            } else {
                wrapper.option = option
                var wrappers = DataUtil.getSelectedNetworks()
                val index = wrappers.lastIndexOf(wrapper)
                if (index != -1) {
                    wrappers[index].option = wrapper.option
                } else {
                    wrappers.add(wrapper)
                }
                DataUtil.setSelectedNetworks(wrappers)
            }
        }
    }

    companion object {
        const val AUTO_CONNECT_NOTIFICATION = 101
    }
}
