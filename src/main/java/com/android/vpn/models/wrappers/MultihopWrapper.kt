/*
 * Nullable access token and gateway pair, serialized under capitalized JSON keys.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class MultihopWrapper(
    @SerializedName("AccessToken") var accessToken: String?,
    @SerializedName("Gateway") var gateway: String?
)
