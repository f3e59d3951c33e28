/*
 * Holds a subscription product id with its month and year periods, whose defaults apply only when
 * constructed from Kotlin code.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class InAppSubscription(
    @SerializedName("id") val id: String,
    @SerializedName("month")  val month: SubscriptionPeriod = SubscriptionDefaultData.monthSubscriptionPeriod,
    @SerializedName("year")  val year: SubscriptionPeriod = SubscriptionDefaultData.yearSubscriptionPeriod
)
