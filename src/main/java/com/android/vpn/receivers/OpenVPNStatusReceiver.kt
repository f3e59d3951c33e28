package com.android.vpn.receivers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus

/**
 * openVPN status receiver which takes care of state messages from the OpenVPN tunnel
 */
class OpenVPNStatusReceiver(
    handler: Handler,
) : ResultReceiver(handler) {

    private var stateListener: VpnStatus.StateListener? = null
    private var byteCountListener: VpnStatus.ByteCountListener? = null

    /**
     * The data will be coming in twice, there is one type of data which is connection status, and another
     * message which is the byte count update.
     * @param resultCode is the type of the current data, which reflects the @STATE_MESSAGE and @BYTE_COUNT_MESSAGE
     * @param resultData is the data received from the connection
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Codes 100 and 200 are handled independently, and any other code is ignored.
        if (resultCode == STATE_MESSAGE) {
            // Messages that arrive with no listener set or without a bundle are dropped, not kept
            // for a later listener.
            if (stateListener == null || resultData == null) return
            val state = resultData.getString(STATE)
            val logMessage = resultData.getString(LOG_MESSAGE)
            val localizedResId = resultData.getInt(LOCALIZED_RES_ID)
            // Bundle.getInt returns 0 for a missing key, so an absent status maps to the first
            // ConnectionStatus constant. A value outside the enum's index range throws.
            val levelNumber = resultData.getInt(CONNECTION_STATUS)
            val connectionStatus: ConnectionStatus = ConnectionStatus.values()[levelNumber]
            // An empty Intent is passed because none travels through the bundle.
            stateListener?.updateState(state, logMessage, localizedResId, connectionStatus, Intent())
        }
        if (resultCode == BYTE_COUNT_MESSAGE) {
            if (byteCountListener == null || resultData == null) return
            // Missing counters read as 0 because getLong defaults to 0.
            val bytesIn = resultData.getLong(BYTES_IN)
            val bytesOut = resultData.getLong(BYTES_OUT)
            val diffIn = resultData.getLong(BYTE_DIF_IN)
            val diffOut = resultData.getLong(BYTE_DIF_OUT)
            byteCountListener?.updateByteCount(bytesIn, bytesOut, diffIn, diffOut)
        }
    }

    /**
     * get back the openVPN connection event messages for the receiver
     * @param listener implemented StateListener
     */
    fun setStateListener(listener: VpnStatus.StateListener) {
        stateListener = listener
    }

    /**
     * remove the state listener
     */
    fun removeStateListener() {
        stateListener = null
    }

    /**
     * get back the openVPN connection byte information for the receiver
     * @param listener implemented ByteCountListener
     */
    fun setByteCountListener(listener: VpnStatus.ByteCountListener) {
        byteCountListener = listener
    }

    /**
     * remove the byte count listener
     */
    fun removeByteCountListener() {
        byteCountListener = null
    }

    companion object {
        /**
         * These keys and codes must match the ones the sender uses to fill the bundle and pick the
         * result code.
         */
        const val STATUS_RECEIVER: String = "STATUS_RECEIVER"
        const val BYTE_COUNT_MESSAGE = 200
        const val STATE_MESSAGE = 100
        const val STATE = "state"
        const val CONNECTION_STATUS = "connectionStatus"
        const val LOG_MESSAGE = "logmessage"
        const val LOCALIZED_RES_ID = "localizedResId"
        const val BYTES_IN = "bytesIn"
        const val BYTES_OUT = "bytesOut"
        const val BYTE_DIF_IN = "byteDiffIn"
        const val BYTE_DIF_OUT = "byteDiffOut"
    }
}
