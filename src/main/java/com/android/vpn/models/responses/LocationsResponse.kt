/*
 * Serializable pair of nullable counts parsed from the JSON keys free and paid; only paid is
 * publicly writable.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LocationsResponse : Serializable {

    @SerializedName("free")
    var free: Int? = null
        private set

    @SerializedName("paid")
    var paid: Int? = null
}
