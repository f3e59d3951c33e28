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
     * Reads never return null; a missing hash reads as "".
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
     * Only hash, username and uuid come from the JSON. The properties below read AppState on every
     * access, so they reflect its current state, not this response.
     */
    val bandwidth: Int
        get() = AppState.bandwidth.bandwidth

    val availableBandwidth: Int
        get() = AppState.bandwidth.availableBandwidth

    val bandwidthSpent: Boolean
        get() = AppState.configuration.bandwidthSpent

    /**
     * For example, 1000 available and 300 used gives 700. Gives 0 when availableBandwidth is 0 or
     * less, and goes negative when usage is above availableBandwidth.
     */
    val bandwidthLeft: Int
        get() {
            return if (availableBandwidth > 0) {
                availableBandwidth - bandwidth
            } else 0
        }

    val freeLink: String?
        get() = AppState.configuration.freeLink

    val freeSuccessLink: String?
        get() = AppState.configuration.freeSuccessLink

    val freeFailLink: String?
        get() = AppState.configuration.freeFailLink

    val shouldMigrate: Boolean
        get() = AppState.configuration.shouldMigrate

    val type: String?
        get() = AppState.configuration.plan?.type

    val expiresAt: String?
        get() = AppState.configuration.plan?.expiration

    val isNone: Boolean
        get() = AppState.configuration.isNone

    val isFree: Boolean
        get() = AppState.configuration.isFree

    val isPaid: Boolean
        get() = AppState.configuration.isPaid

    val canConnect: Boolean
        get() = AppState.configuration.canConnect

    val canRateApp: Boolean
        get() = AppState.configuration.canRateApp

    val canUseWireGuard: Boolean
        get() = AppState.configuration.canUseWireGuard

    /**
     * Always true, whatever the configuration.
     */
    val canUseOpenVpn: Boolean
        get() = true

    val canUseMultihop: Boolean
        get() = AppState.configuration.canUseMultihop

    val canDeleteRedirect: Boolean
        get() = AppState.configuration.canDeleteRedirect

    /**
     * Shown when either direct deletion or the redirect is allowed.
     */
    val showAccountDeleteOption: Boolean
        get() = AppState.configuration.canDelete || AppState.configuration.canDeleteRedirect

    val canSetCredentials: Boolean
        get() = AppState.configuration.canSetCredentials

    val isInAppEnabled: Boolean
        get() = AppState.configuration.inAppEnabled

    val defaultServer: String?
        get() = AppState.configuration.defaultLocation?.hostname

    val canUseCustomServer: Boolean
        get() = AppState.configuration.canUseCustomServer

    val hasStreamServers: Boolean
        get() = AppState.configuration.hasStreamServers

    val isUnlimited: Boolean
        get() = !AppState.configuration.hasBwLimit

    val advancedDisplayState: Smartguard.DisplayState
        get() = AppState.configuration.advancedDisplayState

    val adBlockDisplayState: Smartguard.DisplayState
        get() = AppState.configuration.adBlockDisplayState

    val skipRecommended: Boolean
        get() = AppState.configuration.skipRecommended

    val malwareProtectionDisplayState: Smartguard.DisplayState
        get() = AppState.configuration.malwareProtectionDisplayState

    val parentalFilterDisplayState: Smartguard.DisplayState
        get() = AppState.configuration.parentalFilterDisplayState

    /**
     * On Amazon builds the Amazon URL always replaces the configured link. Otherwise the
     * uuid-based upgrade_url is used only when no link is configured.
     */
    fun getUpgradeLink(context: Context): String {
        var upgradeLink = AppState.configuration.upgradeLink
        if (BuildUtil.isAmazon())
            upgradeLink = context.getString(R.string.amazon_upgrade_url, this.uuid)
        return upgradeLink
            ?: context.getString(R.string.upgrade_url, this.uuid)
    }

    /**
     * True only when exactly one server is available. The count is recomputed from the current
     * server list on every read.
     */
    val isFreeUnlimited: Boolean
        get() = ServersRepository.instance().countAvailableServers(ServersViewModel.servers.value.orEmpty()) == 1

}
