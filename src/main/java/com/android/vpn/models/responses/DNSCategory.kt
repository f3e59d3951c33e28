/*
 * Gson model of a DNS category; the JSON key description maps to details.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class DNSCategory {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var details: String? = null
}
