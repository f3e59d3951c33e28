/*
 * Gson holder for a plan's expiration and type, both kept as nullable strings.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class Plan {

    @SerializedName("expiration")
    var expiration: String? = null

    @SerializedName("type")
    var type: String? = null
}
