/*
 * Lets the user choose the VPN protocol from ProtocolType values, leaving out the last one below
 * API 24. Clicks end in selectProtocol. It either saves the protocol and returns RESULT_OK, or
 * returns RESULT_OK with an "UPGRADE" intent when WireGuard is picked but the user cannot use it.
 * While the VPN is connected, a reconnect dialog may come first, and re-selecting the current
 * protocol is not treated as a cancel.
 */
package com.android.vpn.activities.select

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.adapters.ProtocolAdapter
import com.android.vpn.models.ProtocolType
import com.android.vpn.utils.DataUtil
import com.android.vpn.vpn.VpnUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProtocolListActivity : AListActivity() {
    
    override val titleResId: Int
        get() = R.string.Common_Protocol

    override fun loadList() {
        binding?.list?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.loadingProgress?.visibility = View.GONE

        val initialConnectionProtocol = AppState.getConnectionProtocol()
        // Reads the protocol again; it is the same value as initialConnectionProtocol.
        val adapter = ProtocolAdapter(binding!!.list, AppState.getConnectionProtocol())
        adapter.setOnItemClickListener(object: ProtocolAdapter.OnItemClickListener {


            override fun onItemSelected(protocolType: ProtocolType?) {

                // While connected, the unchanged-selection check below is skipped, so even the
                // current protocol is saved and returns RESULT_OK.
                if (MyApplication.isVpnConnected) {
                    // When showReconnectMessage allows it, the choice is applied only from the
                    // dialog callback, after the dialog is dismissed.
                    if (MyApplication.isVpnConnected && DataUtil.showReconnectMessage()) {
                        VpnUtil.showChangeWillBeAfterReconnectDialog(this@ProtocolListActivity) { dialog, _ ->
                            dialog.dismiss()
                            selectProtocol(protocolType)
                        }
                        return
                    }

                    selectProtocol(protocolType)
                    return
                }

                if (initialConnectionProtocol == protocolType) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }
                selectProtocol(protocolType)
            }

            // The upgrade entry goes straight to WireGuard, so selectProtocol yields the "UPGRADE"
            // result for users without WireGuard access.
            override fun onUpgradeSelected() {
                selectProtocol(ProtocolType.WIREGUARD)
            }
        })


        binding?.list?.adapter = adapter
        // API 24 and above get every protocol type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            adapter.setData(ProtocolType.values().toList())

        } else {
            // below API 24 the last protocol type is not offered
            adapter.setData(ProtocolType.values().toList().dropLast(1))
        }

        // The ordinal matches the list position because setData receives values in enum order.
        val index = ProtocolType.valueOf(initialConnectionProtocol.name).ordinal
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.list?.scrollToPosition(index)
        }
    }

    private fun selectProtocol(protocolType: ProtocolType?) {
        // A null protocol does nothing, so the activity stays open with the default cancelled
        // result.
        protocolType?.let {
            if (protocolType.isWireguard && !AppState.getUser().canUseWireGuard) {
                // The protocol is not saved. The caller receives RESULT_OK with an intent whose
                // action is "UPGRADE".
                val result = Intent("UPGRADE")
                setResult(Activity.RESULT_OK, result)
                finish()
            } else {
                AppState.save(it)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
