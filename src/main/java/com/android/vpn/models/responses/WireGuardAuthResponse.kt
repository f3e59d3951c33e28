/*
 * Holds WireGuard connection parameters from JSON: peer keys, endpoint, allowed and gateway
 * addresses, DNS servers, keepalive and session fields. Only caps, dns, gateway, sessionToken and
 * staleAccessToken can be set from outside after parsing.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class WireGuardAuthResponse {

    @SerializedName("allowedIps")
    var allowedIps: Array<String>? = null
        private set

    @SerializedName("caps")
    var caps: Int? = null

    /**
     * Gson maps the uppercase JSON key DNS onto this lowercase property.
     */
    @SerializedName("DNS")
    var dns: Array<String>? = null

    @SerializedName("endpoint")
    var endpoint: Endpoint? = null
        private set

    @SerializedName("gateway")
    var gateway: Array<String>? = null

    @SerializedName("persistentKeepalive")
    var persistentKeepalive: Long? = null
        private set

    @SerializedName("presharedKey")
    var presharedKey: String? = null
        private set

    @SerializedName("publicKey")
    var publicKey: String? = null
        private set

    @SerializedName("sessionToken")
    var sessionToken: String? = null

    @SerializedName("staleAccessToken")
    var staleAccessToken: Boolean? = null
}
