/*
 * Wraps the parsed configuration response and derives app-facing values from it. Capability
 * booleans test membership in the flags list, display states decode Smartguard raw values, and
 * purchase links and the subscription come from the first present UpgradeAction branch. Missing
 * JSON sections are replaced on read by new empty objects, so callers can chain on them without
 * null checks at that level.
 */
package com.android.vpn.models.responses

import com.android.vpn.models.DefaultLocation
import com.android.vpn.models.Smartguard
import com.android.vpn.models.Smartguard.DisplayState
import com.android.vpn.models.wrappers.InAppSubscription
import com.android.vpn.viewmodels.ServersViewModel
import com.google.gson.annotations.SerializedName

class ConfigurationResponse {

    /**
     * This and the other three display states read one Smartguard field; a missing or unrecognised
     * raw value falls back to Hidden.
     */
    val adBlockDisplayState: DisplayState
        get() = DisplayState.fromRawValue(
            smartguard?.ag ?: DisplayState.Hidden.rawValue
        ) ?: DisplayState.Hidden

    val advancedDisplayState: DisplayState
        get() = DisplayState.fromRawValue(
            smartguard?.ad ?: DisplayState.Hidden.rawValue
        ) ?: DisplayState.Hidden

    /**
     * Every flag property is a string membership test, so a misspelled or absent flag reads as
     * false.
     */
    val bandwidthSpent: Boolean
        get() = flagList?.contains("bandwidthSpent") ?: false

    val canConnect: Boolean
        get() = flagList?.contains("canConnect") ?: false

    val canDelete: Boolean
        get() = flagList?.contains("canDelete") ?: false

    val canDeleteRedirect: Boolean
        get() = flagList?.contains("canDeleteRedirect") ?: false

    val canRateApp: Boolean
        get() = flagList?.contains("canRateApp") ?: false

    val canSetCredentials: Boolean
        get() = flagList?.contains("canSetCredentials") ?: false

    val canUseCustomServer: Boolean
        get() = flagList?.contains("canUseCustomServer") ?: false

    val canUseMultihop: Boolean
        get() = flagList?.contains("canUseMultihop") ?: false

    val canUseWireGuard: Boolean
        get() = flagList?.contains("canUseWireGuard") ?: false

    val freeFailLink: String?
        get() = upgradeAction?.upgrade?.freeFail

    val freeLink: String?
        get() = upgradeAction?.upgrade?.free

    val freeSuccessLink: String?
        get() = upgradeAction?.upgrade?.freeSuccess

    val hasBwLimit: Boolean
        get() = flagList?.contains("hasBwLimit") ?: false


    /**
     * Depends on the global ServersViewModel server list rather than this response; a null list or
     * one with no stream server gives false.
     */
    val hasStreamServers: Boolean
        get() {
            val list = ServersViewModel.servers.value?.filter {
                it.isStream
            }
            return !list.isNullOrEmpty()
        }

    /**
     * Stops at the first present branch, in the order extend, upgrade, upsell, upgradeFromPaid.
     * Because isInAppEnabled is never null, an extend branch with false hides a true in upgrade.
     */
    val inAppEnabled: Boolean
        get() = upgradeAction?.extend?.isInAppEnabled
            ?: upgradeAction?.upgrade?.isInAppEnabled
            ?: upgradeAction?.upsell?.isInAppEnabled
            ?: upgradeAction?.upgradeFromPaid?.isInAppEnabled
            ?: false

    val malwareProtectionDisplayState: DisplayState
        get() = DisplayState.fromRawValue(
            smartguard?.mp ?: DisplayState.Hidden.rawValue
        ) ?: DisplayState.Hidden

    val parentalFilterDisplayState: DisplayState
        get() = DisplayState.fromRawValue(
            smartguard?.pf ?: DisplayState.Hidden.rawValue
        ) ?: DisplayState.Hidden

    val shouldMigrate: Boolean
        get() = flagList?.contains("doMigrate") ?: false


    val skipRecommended: Boolean
        get() = flagList?.contains("skipRecommended") ?: false

    /**
     * Uses the same branch priority as inAppEnabled; a null subscription or checkout in an earlier
     * branch falls through to later ones.
     */
    val subscription: InAppSubscription?
        get() = upgradeAction?.extend?.subscription
            ?: upgradeAction?.upgrade?.subscription
            ?: upgradeAction?.upsell?.subscription
            ?: upgradeAction?.upgradeFromPaid?.subscription

    val upgradeLink: String?
        get() = upgradeAction?.extend?.checkout
            ?: upgradeAction?.upgrade?.checkout
            ?: upgradeAction?.upsell?.checkout
            ?: upgradeAction?.upgradeFromPaid?.checkout

    /**
     * Only the upgrade branch marks a free account. With no branches, isPaid and isNone are both
     * true.
     */
    val isFree: Boolean
        get() = upgradeAction?.upgrade != null

    val isNone: Boolean
        get() = upgradeAction?.extend == null &&
                upgradeAction?.upsell == null &&
                upgradeAction?.upgrade == null &&
                upgradeAction?.upgradeFromPaid == null

    val isPaid: Boolean
        get() = !isFree


    @SerializedName("surveyUrl")
    var surveyUrl: String? = null

    /**
     * When the section is absent, each read returns a new default object, and the field itself
     * stays null.
     */
    @SerializedName("defaultLocation")
    var defaultLocation: DefaultLocation? = null
        get() {
            return field ?: DefaultLocation()
        }

    @SerializedName("flags")
    private val flags: List<String>? = null

    @SerializedName("networkList")
    var networkList: ArrayList<Network>? = null
        get() {
            return field ?: ArrayList()
        }

    @SerializedName("plan")
    var plan: Plan? = null
        get() {
            return field ?: Plan()
        }

    @SerializedName("smartguard")
    var smartguard: Smartguard? = null
        get() {
            return field ?: Smartguard()
        }

    @SerializedName("upgradeAction")
    var upgradeAction: UpgradeAction? = null
        get() {
            return field ?: UpgradeAction()
        }


    /**
     * Substitutes an empty list when the JSON has no flags key, so this is never null in practice.
     */
    private val flagList: List<String>?
        get() = flags ?: java.util.ArrayList()

}
