package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

/**
 * One entry of the configuration's networkList: the API path its server list is loaded from, and
 * whether that request needs the user's token.
 */
data class Network(
    @SerializedName("url")
    val url: String? = null,

    @SerializedName("isPrivate")
    val isPrivate: Boolean = false
)
