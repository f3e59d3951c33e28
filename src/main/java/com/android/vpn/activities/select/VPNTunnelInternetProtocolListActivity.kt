/*
 * Lists every VPNTunnelInternetProtocol value, passing the current AppState setting to the
 * adapter. Selecting a value saves it, returns RESULT_OK to the caller and closes the screen.
 */
package com.android.vpn.activities.select

import android.app.Activity
import android.view.View
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.InternetProtocolAdapter
import com.android.vpn.models.VPNTunnelInternetProtocol

class VPNTunnelInternetProtocolListActivity : AListActivity() {

    override val titleResId: Int get() {
        return R.string.UI_settingsForm_General_ServerIPVersion
    }

    override fun loadList() {
        binding?.list?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.loadingProgress?.visibility = View.GONE

        val adapter = InternetProtocolAdapter(binding!!.list, AppState.getInternetProtocolType()).apply {
            setOnItemClickListener(object : InternetProtocolAdapter.OnItemClickListener {
                override fun onItemSelected(protocolType: VPNTunnelInternetProtocol?) {
                    // The listener assumes a non-null protocol; a null selection would throw here
                    // before anything is saved or a result is set.
                    AppState.save(protocolType!!)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // Upgrade selections do nothing on this screen.
                override fun onUpgradeSelected() {
                }
            })
        }
        binding?.list?.adapter = adapter
        adapter.data = VPNTunnelInternetProtocol.values().toList()
    }
}
