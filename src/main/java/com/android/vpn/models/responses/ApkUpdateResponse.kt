/*
 * Update record parsed by Gson from the JSON keys id, priority, version and url; any absent key
 * stays null.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class ApkUpdateResponse {

    @SerializedName("id")
    var id: Int? = null

    @SerializedName("priority")
    var priority: Int? = null

    @SerializedName("version")
    var version: String? = null

    @SerializedName("url")
    var url: String? = null
}
