/*
 * Holds the string keys under which app settings and account data are stored and read back. Each
 * constant is used as a lookup key, and the string value is what identifies the stored entry, not
 * the constant's name.
 */
package com.android.vpn.utils

/**
 * Renaming a constant changes only the code. Changing its string value makes it point at a
 * different stored entry, so data saved under the old value is no longer found through it.
 */
object PreferenceKeys {
    const val CUSTOM_SERVERS = "CUSTOM_SERVERS"
    const val QUICK_SERVER = "QUICK_SERVER"
    const val AUTOMATIC_PROTOCOL = "AUTOMATIC_PROTOCOL"
    const val CONNECTION_PROTOCOL = "CONNECTION_PROTOCOL"
    const val VPN_TUNNEL_INTERNET_PROTOCOL = "VPN_TUNNEL_INTERNET_PROTOCOL"
    const val USER = "USER"
    /**
     * The stored key strings of these user entries contain spaces and differ from the constant
     * names. Code that reads the same data by a literal string must match these values exactly.
     */
    const val USER_TOKEN = "user login token"
    const val USER_PASSWORD = "user login password"
    const val USER_NAME = "user login name"
    const val APPEARANCE = "APPEARANCE"
    const val LOCALE = "Language locale"
    const val SUBSCRIPTION = "SUBSCRIPTION"
    const val USE_CUSTOM_DNS = "USE_CUSTOM_DNS"
    const val ACKNOWLEDGING_PURCHASE = "ACKNOWLEDGING_PURCHASE"
    const val SUBMITTING_PURCHASE = "SUBMITTING_PURCHASE"
    const val CONFIGURATION = "CONFIGURATION"
    const val REFERRER = "REFERRER"
    const val RATE_STATE = "RATE_STATE"
    /**
     * The stored key is the constant's name with a suffix, so it is a different entry from one
     * stored under the plain name.
     */
    const val SHOULD_FORCE_CONFIG_UPDATE = "SHOULD_FORCE_CONFIG_UPDATE_18"
    const val AUTO_CONNECT_MODE = "AUTO_CONNECT_MODE"
    const val LOCAL_NETWORK = "LOCAL_NETWORK"
    const val KILLSWITCH = "KILLSWITCH"
    const val AUTO_CONNECT = "AUTO_CONNECT"
    const val SHOW_TRAFFIC_METER = "SHOW_TRAFFIC_METER"
    const val DEFAULT_VPN_HOSTNAME = "default_vpn_hostname"
    const val USE_BIO_AUTH = "USE_BIO_AUTH"
    const val FAVORITES = "FAVORITES"
    const val BLACK_LIST = "BLACK_LIST"
    const val LEAVES = "LEAVES"
    const val PORT = "PORT"
    const val RANDOM_PORT = "RANDOM_PORT"
    const val MIN_PORT = "MIN_PORT"
    const val MAX_PORT = "MAX_PORT"
    const val BANDWIDTH = "BANDWIDTH"
    const val DNS_LIST = "DNS_LIST"
    const val DNS_FILTER = "DNS_FILTER"
    const val SERVER = "SERVER"
    const val ENABLE_AUTO_LOCK = "ENABLE_AUTO_LOCK"
    const val LOCK_APP_IN_BACKGROUND = "LOCK_APP_IN_BACKGROUND"
    const val LOCK_APP_PIN = "LOCK_APP_PIN"
    const val PAID_LOCATIONS = "PAID_LOCATIONS"
    const val WIREGUARD_OPTIMIZATION_DISABLED = "WIREGUARD_OPTIMIZATION_DISABLED"
    const val WIREGUARD_ACCESS_TOKEN = "WIREGUARD_ACCESS_TOKEN"
    const val MULTIHOP = "MULTIHOP"
    const val INBOX = "INBOX"
    const val SHOWN_MESSAGE_IDS = "SHOWN_MESSAGE_IDS"
    const val SKIPPED_APP_VERSIONS = "SKIPPED_APP_VERSIONS"
}
