/*
 * Builds a ticket from email, title, message and role, fills a payload map with log text and
 * Base64 device info, and copies the current user's uuid.
 */
package com.android.vpn.models.wrappers

import android.util.Base64

import com.android.vpn.AppState
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.LogUtil
import com.android.vpn.vpn.VpnUtil
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class TicketWrapper(
    @SerializedName("email") val email: String,
    @SerializedName("title") val title: String,
    @SerializedName("message") val description: String,
    @SerializedName("roleName") val userRole: String
) {

    @SerializedName("payload")
    val payload: MutableMap<String, String> = HashMap()


    companion object {
        private const val CONNECTION_LOG_FILE_NAME = "connection.log"
        private const val DEVICE_INFO_FILE_NAME = "device_info.txt"
        private const val HIDE_ME_LOG_FILE_NAME = "hideMe.log"
    }

    /**
     * Initializers and init blocks run in textual order, so payload must be declared above this
     * block; a failing log read only leaves its key out.
     */
    init {
        try {
            payload[CONNECTION_LOG_FILE_NAME] = VpnUtil.getVpnServiceWrapper().vpnLogContent
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            payload[HIDE_ME_LOG_FILE_NAME] = AppLogger.logContent()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Device info goes in as Base64 of its UTF-8 JSON, while both logs stay plain text.
        val deviceInfoJson = Gson().toJson(DeviceInfoWrapper())
        LogUtil.d("Device info $deviceInfoJson")
        payload[DEVICE_INFO_FILE_NAME] =
            android.util.Base64.encodeToString(
                deviceInfoJson.toByteArray(charset("UTF-8")),
                android.util.Base64.DEFAULT
            )
    }

    @SerializedName("uuid")
    val userUuid: String

    /**
     * Uses an empty string when the stored user has no uuid.
     */
    init {
        val user = AppState.getUser()
        userUuid = if (user.uuid != null) {
            user.uuid!!
        } else {
            ""
        }
    }
}
