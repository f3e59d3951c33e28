/*
 * Holds the base API address and a mutable, globally shared list of alternative endpoints.
 */
package com.android.vpn.constants

object ApiConstants {
    const val BASE_API_URL = "https://api.vpnapp.example/"
    var ALTERNATIVE_ENDPOINTS_LIST: MutableList<String> = ArrayList(listOf(
        "https://raw.githubusercontent.com/exampleorg/public/master/combo",
        "https://files.vpnapp.example/misc/combo"
    ))
}
