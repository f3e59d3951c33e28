/*
 * Serializable holder for in-app message data: bgPath, a list of Content items and fallback
 * fields, all nullable.
 */
package com.android.vpn.models.responses

import java.io.Serializable

class InAppPayload : Serializable {
    var bgPath: String? = null
    var fallbackButton: String? = null
    var fallbackUrl: String? = null
    var content: ArrayList<Content>? = null
}
