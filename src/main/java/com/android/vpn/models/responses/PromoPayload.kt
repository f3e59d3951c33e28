/*
 * Serializable holder for a promo message's graphicPath and link, both nullable.
 */
package com.android.vpn.models.responses

import java.io.Serializable

class PromoPayload : Serializable {

    var graphicPath: String? = null

    var link: String? = null
}
