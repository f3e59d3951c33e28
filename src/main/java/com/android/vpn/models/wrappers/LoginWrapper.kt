/*
 * Username and password pair, serialized by Gson under matching JSON keys.
 */
package com.android.vpn.models.wrappers

import com.google.gson.annotations.SerializedName

data class LoginWrapper(
    @SerializedName("username") var username: String,
    @SerializedName("password") var password: String
)
