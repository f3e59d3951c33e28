/*
 * Groups four nullable ActionUrl entries parsed from the keys extend, upgrade, upgradeFromPaid and
 * upsell; any missing key stays null.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class UpgradeAction {

    @SerializedName("extend")
    var extend: ActionUrl? = null

    @SerializedName("upgrade")
    var upgrade: ActionUrl? = null

    @SerializedName("upgradeFromPaid")
    var upgradeFromPaid: ActionUrl? = null

    @SerializedName("upsell")
    var upsell: ActionUrl? = null
}
