/*
 * Gson model of a server endpoint whose fields only deserialization sets; getMtu derives an MTU
 * from the IP.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName
import com.android.vpn.services.wrapper.BARE_IPV6

class Endpoint {
    @SerializedName("IP")
    var ip: String? = null
        private set

    @SerializedName("Port")
    var port: Int? = null
        private set

    @SerializedName("Zone")
    var zone: String? = null
        private set
    fun getMtu(isObfuscated: Boolean): Int {
        return if ((BARE_IPV6.matcher(
                ip!!
            ).matches())
        ) {
            1280
        } else 1392 - if (isObfuscated) 4 else 0
    }
}
