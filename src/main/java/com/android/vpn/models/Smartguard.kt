/*
 * Holds four integer settings that Gson maps from the keys "mp", "ag", "pf" and "ad", each 100
 * unless the JSON sets it.
 */
package com.android.vpn.models

import com.google.gson.annotations.SerializedName

class Smartguard {
    @SerializedName("mp")
    var mp = 100
    @SerializedName("ag")
    var ag = 100
    @SerializedName("pf")
    var pf = 100
    @SerializedName("ad")
    var ad = 100

    sealed class DisplayState(val rawValue: Int) {
        object Hidden : DisplayState(-1)
        object Maintenance : DisplayState(0)
        object AskForUpgrade : DisplayState(1)
        object Available : DisplayState(2)

        companion object {
            /**
             * Maps the raw values -1 to 2 onto the singleton states; any other value, e.g. 3,
             * gives null.
             */
            fun fromRawValue(rawValue: Int): DisplayState? = when(rawValue) {
                -1 -> Hidden
                0 -> Maintenance
                1 -> AskForUpgrade
                2 -> Available
                else -> null
            }
        }
    }

}
