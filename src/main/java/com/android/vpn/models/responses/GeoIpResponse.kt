/*
 * Holds a geo-IP lookup result parsed by Gson: addresses, place names, coordinates and a
 * connection flag. The private setters only limit Kotlin callers, since Gson fills backing fields
 * by reflection.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class GeoIpResponse {

    @SerializedName("cityName")
    var cityName: String? = null
        private set

    @SerializedName("countryCode")
    var countryCode: String? = null
        private set

    @SerializedName("countryName")
    var countryName: String? = null
        private set

    @SerializedName("ip")
    var ipAddress: String? = null
        private set

    /**
     * Unlike the other fields, ipv6Address has a public setter, so other code can overwrite it
     * after parsing.
     */
    @SerializedName("ipv6")
    var ipv6Address: String? = null

    @SerializedName("isConnected")
    var isConnected: Boolean? = null
        private set

    @SerializedName("lat")
    var latitude: Double? = null
        private set

    @SerializedName("lon")
    var longitude: Double? = null
        private set
}
