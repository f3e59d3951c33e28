/*
 * Serializable message record whose identity is its id alone, carrying optional gaPayload,
 * promoPayload and inAppPayload plus read and expiry state.
 */
package com.android.vpn.models.responses

import java.io.Serializable

import org.joda.time.DateTime

class MessageResponse : Serializable {

    var id: String? = null
    var type: String? = null
    var title: String? = null
    var canDelete: Boolean? = null
    var canMarkRead: Boolean? = null
    var autoOpen: Boolean? = null
    var isRead: Boolean? = null
    var expiryMillis: Long? = null
    var gaPayload: GaPayload? = null
    var promoPayload: PromoPayload? = null
    var inAppPayload: InAppPayload? = null
    var isOpened: Boolean? = false

    /**
     * Equal when the ids match, whatever the other fields hold, so sets and maps of messages merge
     * entries that share an id.
     */
    override fun equals(other: Any?): Boolean {
        return this.id == (other as? MessageResponse)?.id
    }

    /**
     * Hashes only the id, keeping it consistent with equals.
     */
    override fun hashCode() = this.id.hashCode()

    /**
     * Null when expiryMillis is null; otherwise the millis are read as epoch time in the default
     * zone.
     */
    fun expires(): DateTime? = expiryMillis?.let { DateTime(it) }

    val isUp1: Boolean
        get() = "up1" == type

    /**
     * True only when all three payloads are null and type is not "up1"; an "up1" message with no
     * payload still counts as known.
     */
    val isUnknown: Boolean
        get() = gaPayload == null &&
                promoPayload == null &&
                inAppPayload == null &&
                !isUp1

    /**
     * Copies content fields from message; id, canDelete, canMarkRead, autoOpen, isRead and
     * expiryMillis keep their current values.
     */
    fun mapDetails(message: MessageResponse): Unit = run {
        type = message.type
        title = message.title
        gaPayload = message.gaPayload
        promoPayload = message.promoPayload
        inAppPayload = message.inAppPayload
        isOpened = message.isOpened
    }
}
