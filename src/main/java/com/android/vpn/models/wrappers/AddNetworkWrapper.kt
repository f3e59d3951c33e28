package com.android.vpn.models.wrappers

/**
 * The Wi-Fi network the device is on while it is not in the saved list yet. The list shows it as
 * an "Add" row instead of a saved network.
 */
class AddNetworkWrapper(networkId: Int, ssid: String) : NetworkWrapper(networkId, ssid)
