/*
 * Supplies fallback monthly and yearly periods, each tagged "ignore", and combines them into a
 * "premium" subscription.
 */
package com.android.vpn.models.wrappers

object SubscriptionDefaultData {

    val monthSubscriptionPeriod = SubscriptionPeriod("1mo", listOf("ignore"))
    val yearSubscriptionPeriod = SubscriptionPeriod("1yr", listOf("ignore"))
    val subscription =
        InAppSubscription("premium", monthSubscriptionPeriod, yearSubscriptionPeriod)

}
