// Stand-in for the SSTP client library (in the package that the app imports), a VPN engine being a
// device: it takes the settings that the app writes to the preferences and moves through the states
// that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the members the
// app calls, plus what the engine reads.
package com.hideme.sstplibrary.preference

/**
 * The library's settings. Each is stored in the default SharedPreferences under its name.
 */
enum class OscPreference {
    SSTP_HOME_STATUS,
    SSTP_HOME_USERNAME,
    SSTP_HOME_HOSTNAME,
    SSTP_DNS_DO_USE_CUSTOM_SERVER,
    SSTP_DNS_CUSTOM_ADDRESS,
    SSTP_ROUTE_DO_ENABLE_APP_BASED_RULE,
    SSTP_ROUTE_ALLOWED_APPS,
    SSTP_ROUTE_DO_ROUTE_PRIVATE_ADDRESSES,
    SSTP_PPP_MRU,
    SSTP_PPP_MTU,
    SSTP_PPP_IPv6_ENABLED,
    SSTP_SSL_DO_VERIFY
}
