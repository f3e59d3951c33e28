/*
 * Models a VPN server that Gson fills from JSON, with most flags worked out on each access from
 * its tags list, where a null list reads as having no tags. Favourite and selected status come
 * from AppState by id. Equality and hashing use only id, so copies of one server match in sets,
 * maps and list lookups. clone builds an independent copy through a JSON round trip.
 */
package com.android.vpn.models

import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.models.responses.Geo
import com.android.vpn.vpn.VpnUtil
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

class VpnServer() {
    @SerializedName("id")
    var id = 0

    @SerializedName("hostname")
    var hostname: String? = null

    /**
     * The JSON key "flag" fills countryCode, which getFlag hands to VpnUtil to pick an icon.
     */
    @SerializedName("flag")
    var countryCode: String? = null

    @SerializedName("displayName")
    var displayName: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("geo")
    var geo: Geo? = null

    @SerializedName("tags")
    var tags: List<String>? = null

    @SerializedName("children")
    var children: List<VpnServer>? = null
    /**
     * These fields have no annotation, so Gson maps them by their own names.
     */
    var parentId = 0
    var ping: Long = 0

    var isCustomServer = false

    constructor(
        id: Int,
        hostname: String,
        countryCode: String,
        displayName: String
    ) : this() {
        // Builds a server by hand; id -1 marks the default server, which gets the bold and
        // preferred tags so isBold and isPreferred are true for it.
        this.hostname = hostname
        this.countryCode = countryCode
        this.displayName = displayName
        this.id = id
        if (id == -1) {
            tags = arrayListOf("label-bold", "label-preferred")
        }
    }

    val localizeName: String?
        get() = displayName
    /**
     * Tag checks here are exact, case-sensitive list matches, and a null tag list gives false.
     */
    val isStream: Boolean
        get() = if (tags != null && tags!!.contains("streaming")) true else false
    val isFavorite: Boolean
        get() = AppState.getFavoriteIds().contains(id)

    fun getFlag(): Int {
        // A missing country code is passed on as an empty string.
        return  VpnUtil.getVpnCountryFlag(countryCode ?: "")
    }


    fun isHidden(): Boolean {
        return if (tags != null && tags!!.contains("hidden")) true else false
    }

    val isDefaultServer: Boolean
        get() = id == -1
    /**
     * Compares only ids with the server AppState holds as current.
     */
    val isSelectedServer: Boolean
        get() = AppState.getServer().id == id
    val isDisabled: Boolean
        get() = if (tags != null && tags!!.contains("disabled")) true else false

    // The speed is carried in a tag of the form "s:<number>".
    private fun getServerSpeedVisuals(): Triple<String, Int, Int>? {
        // The prefix match ignores case and the first matching tag wins; with no speed tag the
        // result is null.
        val speedTag = tags?.firstOrNull { it.lowercase().startsWith("s:") } ?: return null

        val numericValue = speedTag.substring(2).toInt()
        // Values under 1000 give null, so no speed badge is shown for them.
        if (numericValue < 1000) {
            return null
        }

        // The value is divided by 1000, rounded half up to two places and stripped of trailing
        // zeros: 2500 gives "2.5G", 1234 gives "1.23G", 10000 gives "10G".
        val valueInGbit = BigDecimal(numericValue).divide(BigDecimal(1_000))
            .setScale(2, RoundingMode.HALF_UP)
            .stripTrailingZeros().toPlainString()

        val speedText = "${valueInGbit}G"

        val colorTintId: Int
        // Below 10000 uses the slow tint and the one_g icon; from 10000 up the tint is fast and
        // the icon follows the band, e.g. 30000 picks twentyfive_g.
        val drawableId = when {
            numericValue < 10_000 -> {
                colorTintId = R.color.speed_slow
                R.drawable.one_g
            }
            numericValue < 25_000 -> {
                colorTintId = R.color.speed_fast
                R.drawable.ten_g
            }
            numericValue < 50_000 -> {
                colorTintId = R.color.speed_fast
                R.drawable.twentyfive_g
            }
            numericValue < 100_000 -> {
                colorTintId = R.color.speed_fast
                R.drawable.fifty_g
            }
            else -> {
                colorTintId = R.color.speed_fast
                R.drawable.hundred_g
            }
        }

        // The triple holds text, drawable id and color id, in that order.
        return Triple(speedText, drawableId, colorTintId)
    }

    val speedVisuals: Triple<String, Int, Int>?
        get() {
            // Worked out again on each access.
            return getServerSpeedVisuals()
        }
    val isBold: Boolean
        get() = if (tags != null && tags!!.contains("label-bold")) true else false

    /**
     * Reads the "recommended" tag, which is a different tag from "label-preferred".
     */
    val isRecommended: Boolean
        get() = tags?.contains("recommended") == true

    val isInMaintenance: Boolean
        get() = if (tags != null && tags!!.contains("maintenance")) true else false
    val noConnect: Boolean
        get() = if (tags != null && tags!!.contains("no-connect")) true else false
    val noBest: Boolean
        get() = if (tags != null && tags!!.contains("no-best")) true else false
    val noPing: Boolean
        get() = if (tags != null && tags!!.contains("no-ping")) true else false
    val noSpeedTest: Boolean
        get() = if (tags != null && tags!!.contains("no-st")) true else false
    val noGeo: Boolean
        get() = if (tags != null && tags!!.contains("no-geo")) true else false
    /**
     * Only a "non-p2p" tag gives NotP2P; anything else, including null tags, gives P2P.
     */
    val connectionType: ConnectionType
        get() = if (tags != null && tags!!.contains("non-p2p")) ConnectionType.NotP2P else ConnectionType.P2P
    /**
     * The multihop skip tags are ignored on custom servers, so those servers are never excluded
     * this way.
     */
    val skipMultihopIn: Boolean
        get() = if (tags != null && tags!!.contains("no-hop-in") && !isCustomServer) true else false
    val skipMultihopOut: Boolean
        get() = if (tags != null && tags!!.contains("no-hop-out") && !isCustomServer) true else false
    /**
     * A server counts as available unless it carries the "upgrade" tag.
     */
    val isAvailable: Boolean
        get() = if (tags != null && tags!!.contains("upgrade")) false else true
    val isBestEffort: Boolean
        get() = if (tags != null && tags!!.contains("label-best-effort")) true else false
    val isPreferred: Boolean
        get() = tags?.contains("label-preferred") == true
    val isUnlimitedFree: Boolean
        get() = tags?.contains("unlimited-free") == true

    val decommission: Boolean
        get() = if (tags != null && tags!!.contains("decommission")) true else false

    var entryId: Int? = null

    fun clone(): VpnServer {
        val gson = Gson()
        // Serializing to JSON and parsing it back makes new objects for nested children and
        // exitServer too, and it copies the fields without annotations as well.
        val server =
            gson.fromJson(gson.toJson(this, VpnServer::class.java), VpnServer::class.java)
        return server
    }




    /**
     * Only id decides equality, so a clone equals its original even if its tags or hostname later
     * change.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is VpnServer) {
            return false
        }
        if (other === this) {
            return true
        }
        return id == other.id
    }

    override fun hashCode(): Int {
        // Returning id keeps hashCode in line with equals.
        return id
    }

    override fun toString(): String {
        return "VpnServer{" +
                "id=" + id +
                ", hostname='" + hostname + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", displayName='" + displayName + '\'' +
                '}'
    }

    var exitServer: VpnServer? = null
}
