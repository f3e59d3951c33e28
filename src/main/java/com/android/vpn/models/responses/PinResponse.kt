/*
 * Gson holder for a pin, token and url, each a publicly writable nullable string.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class PinResponse {

    @SerializedName("pin")
    var pin: String? = null

    @SerializedName("token")
    var token: String? = null

    @SerializedName("url")
    var url: String? = null
}
