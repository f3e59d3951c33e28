/*
 * Serializable Gson model of a free-plan response; only deserialization sets action, while type,
 * prompt and locations remain publicly writable.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FreePlanResponse : Serializable {

    @SerializedName("action")
    var action: String? = null
        private set

    @SerializedName("type")
    var type: String? = null

    @SerializedName("prompt")
    var prompt: kotlin.Boolean? = null

    @SerializedName("locations")
    var locations: LocationsResponse? = null

}
