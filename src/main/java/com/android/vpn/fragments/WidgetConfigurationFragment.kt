/*
 * Reuses the all-servers list so that choosing a server saves it as the quick server and closes
 * the hosting activity. A server counts only if it is available, not in maintenance and not
 * disabled. Tapping any other server just redraws the list, and favorite taps on it are ignored.
 */
package com.android.vpn.fragments

import android.os.Bundle
import android.view.View
import com.android.vpn.AppState
import com.android.vpn.models.VpnServer

class WidgetConfigurationFragment : AllServersFragment() {

    override fun onClick(server: VpnServer) {
        if(server.isAvailable && !server.isInMaintenance && !server.isDisabled) {
            serversVewModel?.saveQuickServer(server)
            activity?.finish()
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onFavoritesClick(server: VpnServer) {
        if(server.isAvailable && !server.isInMaintenance && !server.isDisabled) {
            AppState.addRemoveFavorite(server)

            // Rebuilds the list so the favorite change is shown.
            updateServerList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        refreshServerListIfNecessary()
    }
}
