/*
 * Bandwidth usage parsed from JSON. bw is stored as a float but exposed as a truncated Int, next
 * to the available amount and the reset time.
 */
package com.android.vpn.models.responses

import com.google.gson.annotations.SerializedName

class BandwidthResponse {

    @SerializedName("bw")
    private var mBandwidth = 0f


    @SerializedName("bw_available")
    var availableBandwidth: Int = 0

    @SerializedName("bw_reset_at")
    var bandwidthResetAt: String? = null

    fun getBandwidth(): Int {
        return mBandwidth.toInt()
    }

    fun setBandwidth(bandwidth: Int) {
        mBandwidth = bandwidth.toFloat()
    }


    /**
     * With availableBandwidth 100 and bw 30.7, getBandwidth truncates to 30 and this returns 70;
     * zero or negative availability returns 0.
     */
    fun getBandwidthLeft(): Int {
        return if (availableBandwidth > 0) {
            availableBandwidth - getBandwidth()
        } else 0
    }
}
