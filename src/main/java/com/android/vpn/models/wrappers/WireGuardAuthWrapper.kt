/*
 * Holds WireGuard sign-in data that Gson serializes under JSON keys matching the property names;
 * every field is nullable and mutable, so an instance can be created partly filled and completed
 * later.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class WireGuardAuthWrapper(
        @SerializedName("host") var host: String?,
        @SerializedName("domain") var domain: String?,
        @SerializedName("username") var username: String?,
        @SerializedName("password") var password: String?,
        @SerializedName("publicKey") var publicKey: String?,
        @SerializedName("sessionToken") var sessionToken: String?,
        @SerializedName("accessToken") var accessToken: String?,
        @SerializedName("caps") var caps: Int?
) {
}
