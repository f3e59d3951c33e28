/*
 * Only hash, username and uuid come from the parsed JSON itself. Every other property is
 * recomputed on each read from AppState's bandwidth and configuration objects, so values follow
 * AppState and nothing is cached here. getUpgradeLink mixes configuration, string resources and
 * the build flavor, and isFreeUnlimited asks ServersRepository about the server list in
 * ServersViewModel.
 */
package com.android.vpn.models.responses

import android.content.Context

import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.models.Smartguard
import com.android.vpn.repositories.ServersRepository
import com.android.vpn.utils.BuildUtil
import com.android.vpn.viewmodels.ServersViewModel
import com.google.gson.annotations.SerializedName

class UserResponse {

    /**
     * The getter turns a missing hash into an empty string, so readers never see null even though
     * the setter accepts it.
     */
    @SerializedName("hash")
    var hash: String? = null
        get() = field ?: ""

    @SerializedName("username")
    var username: String? = null
        private set

    @SerializedName("uuid")
    var uuid: String? = null
        private set
    /**
     * Read from AppState on each access rather than from the JSON, so two reads can differ.
     */
    val bandwidth: Int
        get() = AppState.getBandwidth().getBandwidth()

    val availableBandwidth: Int
        get() = AppState.getBandwidth().availableBandwidth

    val bandwidthSpent: Boolean
        get() = AppState.getConfiguration().bandwidthSpent

    val bandwidthLeft: Int
        get() {
            // Subtracts only when a positive allowance exists: 500 available and 120 used gives
            // 380, 0 available gives 0, and usage above the allowance gives a negative result.
            return if (availableBandwidth > 0) {
                availableBandwidth - bandwidth
            } else 0
        }

    val freeLink: String?
        get() = AppState.getConfiguration().freeLink

    val freeSuccessLink: String?
        get() = AppState.getConfiguration().freeSuccessLink

    val freeFailLink: String?
        get() = AppState.getConfiguration().freeFailLink

    val shouldMigrate: Boolean
        get() = AppState.getConfiguration().shouldMigrate

    val type: String?
        get() = AppState.getConfiguration().plan?.type

    val expiresAt: String?
        get() = AppState.getConfiguration().plan?.expiration

    val isNone: Boolean
        get() = AppState.getConfiguration().isNone

    val isFree: Boolean
        get() = AppState.getConfiguration().isFree

    val isPaid: Boolean
        get() = AppState.getConfiguration().isPaid

    val canConnect: Boolean
        get() = AppState.getConfiguration().canConnect

    val canRateApp: Boolean
        get() = AppState.getConfiguration().canRateApp

    val canUseWireGuard: Boolean
        get() = AppState.getConfiguration().canUseWireGuard

    /**
     * Fixed at true, unlike the other capability flags, which come from configuration.
     */
    val canUseOpenVpn: Boolean
        get() = true

    val canUseMultihop: Boolean
        get() = AppState.getConfiguration().canUseMultihop

    val canDeleteRedirect: Boolean
        get() = AppState.getConfiguration().canDeleteRedirect

    /**
     * True when either direct deletion or the redirect route is allowed.
     */
    val showAccountDeleteOption: Boolean
        get() = AppState.getConfiguration().canDelete || AppState.getConfiguration().canDeleteRedirect

    val canSetCredentials: Boolean
        get() = AppState.getConfiguration().canSetCredentials

    val isInAppEnabled: Boolean
        get() = AppState.getConfiguration().inAppEnabled

    val defaultServer: String?
        get() = AppState.getConfiguration().defaultLocation?.hostname

    val canUseCustomServer: Boolean
        get() = AppState.getConfiguration().canUseCustomServer

    val hasStreamServers: Boolean
        get() = AppState.getConfiguration().hasStreamServers

    /**
     * Inverts hasBwLimit: a configuration with no bandwidth limit reads as unlimited.
     */
    val isUnlimited: Boolean
        get() = !AppState.getConfiguration().hasBwLimit

    val advancedDisplayState: Smartguard.DisplayState
        get() = AppState.getConfiguration().advancedDisplayState

    val adBlockDisplayState: Smartguard.DisplayState
        get() = AppState.getConfiguration().adBlockDisplayState

    val skipRecommended: Boolean
        get() = AppState.getConfiguration().skipRecommended

    val malwareProtectionDisplayState: Smartguard.DisplayState
        get() = AppState.getConfiguration().malwareProtectionDisplayState

    val parentalFilterDisplayState: Smartguard.DisplayState
        get() = AppState.getConfiguration().parentalFilterDisplayState

    /**
     * On Amazon builds the configured link is replaced by amazon_upgrade_url filled with uuid;
     * elsewhere the configured link wins, and upgrade_url with uuid is used only when it is null.
     */
    fun getUpgradeLink(context: Context): String {
        var upgradeLink = AppState.getConfiguration().upgradeLink
        if (BuildUtil.isAmazon)
            upgradeLink = context.getString(R.string.amazon_upgrade_url, this.uuid)
        return upgradeLink
            ?: context.getString(R.string.upgrade_url, this.uuid)
    }

    /**
     * Counts available servers in the current ServersViewModel list, or in an empty list when none
     * is loaded, and is true only for exactly one.
     */
    val isFreeUnlimited: Boolean
        get() = ServersRepository.instance().countAvailableServers(ServersViewModel.servers.value.orEmpty()) == 1

}
