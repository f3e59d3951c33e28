/*
 * Carries one username that Gson maps to and from the JSON key username.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class UsernameWrapper(
        @SerializedName("username") val username: String
) {
}
