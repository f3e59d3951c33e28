/*
 * Gson model of one upgrade action's checkout, in-app subscription and free-plan links.
 * ConfigurationResponse reads it from the UpgradeAction branches. isInAppEnabled is false when its
 * key is absent.
 */
package com.android.vpn.models.responses

import com.android.vpn.models.wrappers.InAppSubscription
import com.google.gson.annotations.SerializedName

class ActionUrl {

    @SerializedName("checkout")
    var checkout: String? = null

    @SerializedName("inapp_enabled")
    var isInAppEnabled = false

    @SerializedName("inapp_subs")
    var subscription: InAppSubscription? = null

    @SerializedName("free")
    var free: String? = null

    @SerializedName("free_fail")
    var freeFail: String? = null

    @SerializedName("free_success")
    var freeSuccess: String? = null
}
