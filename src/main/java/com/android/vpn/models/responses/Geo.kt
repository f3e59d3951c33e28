/*
 * Plain holder for location fields read from JSON, with Gson mapping the keys lat and lon onto
 * latitude and longitude.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class Geo {

    @SerializedName("cityName")
    var cityName: String? = null

    @SerializedName("continent")
    var continent: String? = null

    @SerializedName("countryCode")
    var countryCode: String? = null

    @SerializedName("lat")
    var latitude: Double? = null

    @SerializedName("lon")
    var longitude: Double? = null
}
