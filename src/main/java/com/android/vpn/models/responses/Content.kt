/*
 * Serializable bag of nullable display attributes: url, type, weight, content, colours, product
 * and text size.
 */
package com.android.vpn.models.responses

import java.io.Serializable

class Content : Serializable {
    var url: String? = null
    var type: String? = null
    var weight: String? = null
    var content: String? = null
    var bgColor: String? = null
    var color: String? = null
    var product: String? = null
    var textSize: Float? = null
}
