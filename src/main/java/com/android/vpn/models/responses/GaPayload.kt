/*
 * Serializable holder for a single nullable body string.
 */
package com.android.vpn.models.responses

import java.io.Serializable

class GaPayload : Serializable {
    var body: String? = null
}
