/*
 * Gson model of one FAQ entry, with question and answer strings that may be null.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class FaqResponse {
    @SerializedName("question")
    var question: String? = null

    @SerializedName("answer")
    var answer: String? = null
}
