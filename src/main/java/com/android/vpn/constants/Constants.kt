/*
 * Holds app-wide constants in a companion object: keystore file and key alias names, share,
 * account, subscription and rating addresses, a log tag and one float limit.
 */
package com.android.vpn.constants

class Constants {
    companion object {
        const val KEYSTORE_FILE_NAME = "password.keystore"
        const val AES_KEY_ALIAS = "hide.me.security.aes.secret.key"
        const val SHARE_CONTENT_LINK = "https://share.vpnapp.example/"
        const val LOGTAG: String = "VpnApp"
        const val DELETE_ACCOUNT_URL = "https://member.vpnapp.example/en/settings"
        /**
         * Subscription and rating each have a market: scheme address and an https address for the
         * same page.
         */
        const val MANAGE_SUBSCRIPTIONS_MARKET_URL = "market://subscriptions?package=com.example.vpnapp"
        const val MANAGE_SUBSCRIPTIONS_WEB_URL = "https://play.google.com/store/account/subscriptions?&package=com.example.vpnapp"
        const val RATE_APP_MARKET_URL = "market://details?id=com.example.vpnapp"
        const val RATE_APP_WEB_URL = "https://play.google.com/store/apps/details?id=com.example.vpnapp"
        const val BANDWIDTH_RED_ZONE_LIMIT = 0.8f
    }
}
