/*
 * Pairs a user identifier with the install referrer under JSON keys.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class UserIdentifierWrapper(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("installReferrer") val installReferrer: String
)
