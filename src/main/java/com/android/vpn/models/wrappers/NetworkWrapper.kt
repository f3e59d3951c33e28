/*
 * Describes a network by id, ssid, auto-connect option and encryption flag; equality depends only
 * on the ssid, ignoring case.
 */
package com.android.vpn.models.wrappers

import com.android.vpn.models.AutoConnectOption

import java.io.Serializable

open class NetworkWrapper() : Serializable {

    var id: Int = 0
    var ssid: String? = null
    var option: AutoConnectOption? = null
    var isEncrypted: Boolean = false

    constructor(id: Int, ssid: String) : this() {
        this.id = id
        this.ssid = ssid
    }

    override fun equals(other: Any?) =
        if (other is NetworkWrapper) {
            other.ssid!!.equals(ssid, true)
        } else {
            false
        }

    /**
     * Lowercasing matches equals, so "Home" and "HOME" hash alike.
     */
    override fun hashCode(): Int {
        return ssid?.lowercase()?.hashCode() ?: 0
    }
}
