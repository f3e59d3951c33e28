/*
 * Holds a backend job status read by Gson: a processed flag, result code, data map, error details,
 * credentials, message and expiry text.
 */
package com.android.vpn.models.wrappers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson sets the fields reflectively, so the private setters only stop app code from writing them;
 * keys missing from the JSON keep false or null.
 */
@Keep
class JobStatusWrapper {
    //    variable "processed" stored the status of BE procession
    @get:Keep
    @SerializedName("processed")
    var isProcessed = false
        private set

    @get:Keep
    @SerializedName("code")
    var code: Int? = null
        private set

    @get:Keep
    @SerializedName("data")
    var data: Map<String, String>? = null
        private set

    @get:Keep
    @SerializedName("error_code")
    var errorCode: Int? = null
        private set

    @get:Keep
    @SerializedName("error_message")
    var errorMessage: String? = null
        private set

    @get:Keep
    @SerializedName("error_type")
    var errorType: Int? = null
        private set

    @get:Keep
    @SerializedName("username")
    var username: String? = null

    @get:Keep
    @SerializedName("password")
    var password: String? = null

    @get:Keep
    @SerializedName("message")
    var message: String? = null
        private set

    @get:Keep
    @SerializedName("expires_at")
    var expiredDate: String? = null
        private set

}
