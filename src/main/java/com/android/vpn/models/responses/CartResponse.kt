/*
 * Serializable pair of product ids mapped from the JSON keys "1" and "2". The no-argument
 * constructor leaves both ids null.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CartResponse : Serializable {
    constructor() {}
    constructor(productOneId: String, productTwoId: String) {
        this.productOneId = productOneId
        this.productTwoId = productTwoId
    }

    @SerializedName("1")
    var productOneId: String? = null

    @SerializedName("2")
    var productTwoId: String? = null
}
