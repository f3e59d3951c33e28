/*
 * Login result parsed by Gson: an Int code, zero when absent, and a nullable token.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class LoginResponse {

    @SerializedName("code")
    var code: Int = 0
        private set

    @SerializedName("token")
    var token: String? = null
        private set
}
