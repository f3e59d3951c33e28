/*
 * Names a subscription period by id, with its list of tags.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class SubscriptionPeriod(
    @SerializedName("id") val id: String,
    @SerializedName("ignore_tags") val ignoreTags: List<String>
)
