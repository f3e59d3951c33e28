package com.android.vpn.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import com.android.vpn.MyApplication
import com.android.vpn.receivers.OpenVPNStatusReceiver
import com.android.vpn.utils.AppLogger
import com.android.vpn.vpn.VpnUtil
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The OpenVPN engine service as the app runs it. It passes the engine's states and byte counts to
 * the app's OpenVPNStatusReceiver (codes STATE_MESSAGE and BYTE_COUNT_MESSAGE), writes them to
 * OpenVpn.log in filesDir, and takes the receiver and the disconnect request as broadcasts while
 * it runs.
 */
class ExtendedOpenVPNService : OpenVPNService(), VpnStatus.StateListener, VpnStatus.ByteCountListener {

    private val controlReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_SEND_RECEIVER -> takeStatusReceiver(intent)
                ACTION_DISCONNECT -> stopVPN()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter()
        filter.addAction(ACTION_SEND_RECEIVER)
        filter.addAction(ACTION_DISCONNECT)
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(controlReceiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(controlReceiver)
        } catch (ignored: IllegalArgumentException) {
        }
        // The engine reports its last state from super.onDestroy, so the listeners stay until then
        super.onDestroy()
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start from the background went through startForegroundService, which needs this soon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent?.getBooleanExtra("fromBackground", false) == true) {
            startForeground(2, VpnUtil.getNotification(this))
        }
        if (intent != null) {
            takeStatusReceiver(intent)
        }
        return when (intent?.action) {
            ACTION_SEND_RECEIVER -> START_NOT_STICKY
            ACTION_DISCONNECT -> {
                stopVPN()
                START_NOT_STICKY
            }
            else -> super.onStartCommand(intent, flags, startId)
        }
    }

    /**
     * A new receiver is told the current state at once.
     */
    @Suppress("DEPRECATION")
    private fun takeStatusReceiver(intent: Intent) {
        val receiver = intent.getParcelableExtra<ResultReceiver>(OpenVPNStatusReceiver.STATUS_RECEIVER) ?: return
        statusReceiver = receiver
        VpnStatus.removeStateListener(this)
        VpnStatus.addStateListener(this)
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        appendLog("$state ${level?.name} ${logmessage ?: ""}")
        val bundle = Bundle()
        bundle.putString(OpenVPNStatusReceiver.STATE, state)
        bundle.putString(OpenVPNStatusReceiver.LOG_MESSAGE, logmessage)
        bundle.putInt(OpenVPNStatusReceiver.LOCALIZED_RES_ID, localizedResId)
        bundle.putInt(OpenVPNStatusReceiver.CONNECTION_STATUS, (level ?: ConnectionStatus.UNKNOWN_LEVEL).ordinal)
        statusReceiver?.send(OpenVPNStatusReceiver.STATE_MESSAGE, bundle)
    }

    override fun updateByteCount(`in`: Long, out: Long, diffIn: Long, diffOut: Long) {
        val bundle = Bundle()
        bundle.putLong(OpenVPNStatusReceiver.BYTES_IN, `in`)
        bundle.putLong(OpenVPNStatusReceiver.BYTES_OUT, out)
        bundle.putLong(OpenVPNStatusReceiver.BYTE_DIF_IN, diffIn)
        bundle.putLong(OpenVPNStatusReceiver.BYTE_DIF_OUT, diffOut)
        statusReceiver?.send(OpenVPNStatusReceiver.BYTE_COUNT_MESSAGE, bundle)
    }

    private fun appendLog(line: String) {
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
            FileWriter(File(filesDir, LOG_FILE), true).use { it.write("$time $line\n") }
        } catch (e: Exception) {
            AppLogger.e("ExtendedOpenVPNService", "Log not written: ${e.message}")
        }
    }

    companion object {
        const val ACTION_SEND_RECEIVER = "SEND_RECEIVER"
        const val ACTION_DISCONNECT = "com.android.vpn.services.ExtendedOpenVPNService.DISCONNECT"
        const val LOG_FILE = "OpenVpn.log"

        // Kept for the whole process, so a restarted service reports to the same receiver
        private var statusReceiver: ResultReceiver? = null
        private var configurationActivity: Class<*>? = null

        /**
         * @param configurationActivity the screen that a tap on the engine's notification opens
         */
        @JvmStatic
        fun initialize(configurationActivity: Class<*>) {
            this.configurationActivity = configurationActivity
        }

        /**
         * A broadcast that hands the receiver to the running service.
         */
        @JvmStatic
        fun getSendReceiverIntent(receiver: OpenVPNStatusReceiver): Intent {
            return Intent(ACTION_SEND_RECEIVER)
                .setPackage(MyApplication.get().packageName)
                .putExtra(OpenVPNStatusReceiver.STATUS_RECEIVER, receiver)
        }

        /**
         * A broadcast that ends the running profile.
         */
        @JvmStatic
        val disconnectIntent: Intent
            get() = Intent(ACTION_DISCONNECT).setPackage(MyApplication.get().packageName)

        @JvmStatic
        fun getStartServiceIntent(context: Context, uuid: String, version: Int, receiver: OpenVPNStatusReceiver): Intent {
            return Intent(context, ExtendedOpenVPNService::class.java)
                .setAction(OpenVPNService.START_SERVICE)
                .putExtra(OpenVPNService.EXTRA_PROFILE_UUID, uuid)
                .putExtra(OpenVPNService.EXTRA_PROFILE_VERSION, version)
                .putExtra(OpenVPNStatusReceiver.STATUS_RECEIVER, receiver)
        }
    }
}
