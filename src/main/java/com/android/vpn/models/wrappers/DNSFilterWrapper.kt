/*
 * Gson-mapped DNS filter settings: on/off switches, a parental-guidance level, domain and category
 * lists, and an access token, plus a check for whether any filtering is active.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so missing JSON keys or a no-argument construction give an all-off
 * filter with empty lists and an empty token.
 */
data class DNSFilterWrapper(
    @SerializedName("advanced")
    var advanced: Boolean = false,

    @SerializedName("forceDns")
    var forceDns: Boolean = false,

    @SerializedName("ads")
    var ads: Boolean = false,

    @SerializedName("trackers")
    var trackers: Boolean = false,

    @SerializedName("malware")
    var malware: Boolean = false,

    @SerializedName("safeSearch")
    var safeSearch: Boolean = false,

    @SerializedName("pg")
    var pg: Int = 0,

    @SerializedName("malicious")
    var malicious: Boolean = false,

    @SerializedName("risk")
    var risk: ArrayList<String> = ArrayList(),

    @SerializedName("illegal")
    var illegal: ArrayList<String> = ArrayList(),

    @SerializedName("whitelist")
    var whitelist: ArrayList<String> = ArrayList(),

    @SerializedName("blacklist")
    var blacklist: ArrayList<String> = ArrayList(),

    @SerializedName("categories")
    var categories: ArrayList<String> = ArrayList(),

    @SerializedName("accessToken")
    var accessToken: String = ""
) {
    // Ads, parental guidance and malware count on their own; the rest only in advanced mode.
    fun isEnabled(): Boolean =
        with(this) {
            // For example, a filter with only one blacklist entry and advanced false returns
            // false, setting advanced true makes it return true, and pg = 1 alone is enough.
            ads || (pg > 0) || malware || ((forceDns || trackers || safeSearch || malicious || risk.isNotEmpty() || illegal.isNotEmpty() || whitelist.isNotEmpty() || blacklist.isNotEmpty() || categories.isNotEmpty()) && advanced)
        }
}
