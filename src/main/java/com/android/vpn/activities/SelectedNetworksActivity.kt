/*
 * Shows the stored Wi-Fi networks for auto-connect, adds the currently connected network to them,
 * and lets the user remove entries or change an entry's auto-connect option. loadList builds the
 * adapter and its click listener, then calls refreshNetworkList. refreshNetworkList reads the list
 * from DataUtil, merges in the current network with an encryption flag, and switches between the
 * list and the empty message. Every edit writes the whole list back with
 * DataUtil.setSelectedNetworks and then calls refreshNetworkList, so the stored list is what the
 * screen shows. The options panel is built on the first item selection and reports choices back
 * through onOptionClick.
 */
package com.android.vpn.activities

import android.content.Context
import android.graphics.Color
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import com.android.vpn.R
import com.android.vpn.activities.select.AListActivity
import com.android.vpn.adapters.SelectedNetworksAdapter
import com.android.vpn.constants.UIElements
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.models.wrappers.AddNetworkWrapper
import com.android.vpn.models.wrappers.NetworkWrapper
import com.android.vpn.services.NetworkSchedulerService
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.views.AutoConnectOptionsView

open class SelectedNetworksActivity : AListActivity(),
    AutoConnectOptionsView.AutoConnectListener {

    internal var adapter: SelectedNetworksAdapter? = null
    internal var optionsView: AutoConnectOptionsView? = null

    fun refreshNetworkList() {
        val selectedNetworks = DataUtil.getSelectedNetworks()

        if (AutoConnectUtil.isDeviceConnectedToWifi()) {
            val manager =
                applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = manager.connectionInfo
            // The connection info reports the SSID wrapped in quotes. A value of "\"Home\""
            // (length 6) becomes "Home". The length check leaves a bare pair of quotes as it is.
            var currentSSID = wifiInfo.ssid ?: ""
            val currentSSIDLength = currentSSID.length
            if (currentSSIDLength > 2 && currentSSID.startsWith("\"")
                && currentSSID.endsWith("\"")) {
                currentSSID = currentSSID.substring(1, currentSSIDLength - 1)
            }
            // Starts as a fresh wrapper. If an equal entry is already stored, that stored instance
            // is used instead, so its saved option is kept.
            var currentNetwork: NetworkWrapper = AddNetworkWrapper(wifiInfo.networkId, currentSSID)
            if (selectedNetworks.contains(currentNetwork)) {
                currentNetwork = selectedNetworks[selectedNetworks.indexOf(currentNetwork)]
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                for (config in manager.configuredNetworks) {
                    // This is a substring match against the configured SSID, and the first
                    // configuration that matches sets the flag.
                    if (config.SSID.contains(wifiInfo.ssid)) {
                        currentNetwork.isEncrypted = isEncryptedConfiguration(config)
                        break
                    }
                }
            } else {
                // A null scan result list is treated as empty. With no BSSID match, the encryption
                // flag is left unchanged.
                val scanResults = NetworkSchedulerService.getScanResults() ?: emptyList()
                for (result in scanResults) {
                    if (result.BSSID == wifiInfo.bssid) {
                        currentNetwork.isEncrypted = isSecureNetwork(result)
                        break
                    }
                }
            }
            // Only added when absent, so a stored current network is not listed twice.
            if (!selectedNetworks.contains(currentNetwork)) {
                selectedNetworks.add(currentNetwork)
            }
        }
        if (selectedNetworks.isNotEmpty()) {
            binding?.list?.visibility = View.VISIBLE
            binding?.emptyList?.visibility = View.GONE
            adapter?.setData(selectedNetworks)
        } else {
            binding?.list?.visibility = View.GONE
            binding?.emptyList?.apply {
                visibility = View.VISIBLE
                setText(R.string.Message_NoNetworks)
            }
        }
    }

    override fun loadList() {
        binding?.loadingProgress?.visibility = View.GONE
        adapter = SelectedNetworksAdapter(binding!!.list)
        adapter?.setOnItemClickListener(object : SelectedNetworksAdapter.OnItemClickListener {
            override fun onItemDeleted(position: Int) {
                adapter?.apply {
                    val dataList = adapter?.data
                    // Ignores a position that is past the end of the current data. Null data
                    // counts as size 0, so nothing is removed.
                    if (position < dataList?.size ?: 0) {
                        // Null entries become blank wrappers so the copied list can be saved. The
                        // item is then removed and the list stored and redrawn.
                        val networks = ArrayList(dataList?.map { it ?: NetworkWrapper() } ?: emptyList())
                        networks.removeAt(position)
                        DataUtil.setSelectedNetworks(networks)
                        refreshNetworkList()
                    }
                }
            }

            override fun onItemSelected(network: NetworkWrapper?) {
                // The panel is created once, on the first selection. This activity receives its
                // option clicks and back presses.
                if (optionsView == null) {
                    optionsView = inflateAutoConnectOptionView()
                    optionsView?.listener = this@SelectedNetworksActivity
                    optionsView?.registerBackPressListener(this@SelectedNetworksActivity)
                }
                if (network is AddNetworkWrapper) {
                    // apply changes the selected wrapper itself, so defaultNetwork and network are
                    // the same object. The option is PROTECT on TV builds and ASK otherwise.
                    val defaultNetwork = network.apply {
                        option = if (BuildUtil.isTVBuild) {
                            AutoConnectOption.PROTECT
                        } else {
                            AutoConnectOption.ASK
                        }
                    }
                    val networks = DataUtil.getSelectedNetworks()

                    // The lookup uses equality on the wrapper as received, before the SSID
                    // trimming below.
                    val existingNetworkIndex = networks.lastIndexOf(network)

                    // Trim trailing and leading " character that could be added
                    // by Android
                    val ssidLength = defaultNetwork.ssid?.length ?: 0
                    if (ssidLength > 2 &&
                        defaultNetwork.ssid?.startsWith("\"") == true &&
                        defaultNetwork.ssid?.endsWith("\"") == true) {
                        defaultNetwork.ssid =
                            defaultNetwork.ssid!!.substring(1, ssidLength - 1)
                    }

                    // For a stored match, only its option is overwritten. Otherwise the selected
                    // wrapper itself is appended.
                    if (existingNetworkIndex != -1) {
                        networks[existingNetworkIndex].option =
                            defaultNetwork.option
                    } else {
                        networks.add(network)
                    }

                    DataUtil.setSelectedNetworks(networks)
                    refreshNetworkList()
                } else {
                    // Any other item opens the options panel for that network. The network is
                    // expected to be non-null here.
                    optionsView?.showView(network!!)
                    optionsView?.setFocus()
                }
            }
        })
        binding?.list?.adapter = adapter
        refreshNetworkList()
    }

    /**
     * Adds a dimming cover and the options panel to the root, both hidden, and gives the panel the
     * cover to manage. The cover is added first, so the panel is drawn above it. The cover is
     * clickable, so it takes touches meant for the list behind it. Alpha 0x99 is about 60% opaque
     * black.
     */
    internal open fun inflateAutoConnectOptionView(): AutoConnectOptionsView {
        val optionsView = UIElements.getAutoConnectOptionsView(this).apply {
            layoutParams =
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        }
        val coverScreenView = View(this).apply {
            isClickable = true
            setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        }
        binding?.root?.addView(
            coverScreenView,
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
        coverScreenView.visibility = View.GONE
        optionsView.coverView = coverScreenView
        (optionsView.layoutParams as? LayoutParams)?.addRule(
            RelativeLayout.ALIGN_PARENT_BOTTOM
        )
        binding?.root?.addView(optionsView)
        // Passes the root's height as it is when this runs.
        optionsView.setParentHeight(binding!!.root.height)
        optionsView.visibility = View.GONE
        return optionsView
    }

    override val titleResId: Int get() {
        return R.string.AutoConnect_WiFiNetworks
    }

    /**
     * The key is cast to NetworkWrapper. The first stored entry equal to it gets the new option,
     * and the list is saved and redrawn. With no match nothing is saved.
     */
    override fun onOptionClick(key: Any?, option: AutoConnectOption) {
        (key as NetworkWrapper).let { network ->
            val networks = DataUtil.getSelectedNetworks()
            for (currentNetwork in networks) {
                if (currentNetwork == network) {
                    currentNetwork.option = option
                    DataUtil.setSelectedNetworks(networks)
                    refreshNetworkList()
                    break
                }
            }
        }
    }

    /**
     * Any capabilities string containing WPA, WPA2 or WEP counts as secure, for example
     * "[WPA2-PSK-CCMP][ESS]". A string with only "[ESS]" returns false.
     */
    fun isSecureNetwork(wifi: ScanResult) : Boolean {
        return wifi.capabilities.contains("WPA2")
                || wifi.capabilities.contains("WPA")
                || wifi.capabilities.contains("WEP")
    }

    /**
     * A configuration counts as encrypted when it allows PSK, EAP or 802.1X key management. Open
     * configurations return false.
     */
    fun isEncryptedConfiguration(wifiConfiguration: WifiConfiguration)
    : Boolean {
        return when {
            wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] ->
                true
            wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_EAP] ->
                true
            wifiConfiguration.allowedKeyManagement[WifiConfiguration.KeyMgmt.IEEE8021X] ->
                true
            else ->
                false
        }
    }
}
