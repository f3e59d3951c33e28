/*
 * Holds stateless VPN helpers used across the app: recording disconnect times, showing the
 * reconnect-required dialog, starting services with a foreground fallback, and looking up flag
 * drawables. Connection protocol flags from AppState are mapped to one of four service wrappers.
 * The file also joins the blacklist into a string and builds service notifications on a shared
 * channel that createChannel sets up before each build.
 */
package com.android.vpn.vpn

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.ProtocolType
import com.android.vpn.services.ExtendedOpenVPNService
import com.android.vpn.services.VpnListener
import com.android.vpn.services.wrapper.OpenVpnServiceWrapper
import com.android.vpn.services.wrapper.SSTPServiceWrapper
import com.android.vpn.services.wrapper.StrongswanServiceWrapper
import com.android.vpn.services.wrapper.VpnServiceWrapper
import com.android.vpn.services.wrapper.WireGuardServiceWrapper
import com.android.vpn.utils.DataUtil

import org.joda.time.DateTime
import org.strongswan.android.logic.StrongSwan

object VpnUtil {
    fun saveDisconnectEventTime() {
        // Stores the current moment as the disconnect event.
        DataUtil.saveDisconnectTimeEvent(DateTime())
    }

    /**
     * The neutral button runs the caller's listener, and dismissing the dialog finishes the given
     * activity.
     */
    fun showChangeWillBeAfterReconnectDialog(activity: Activity, listener: DialogInterface.OnClickListener) {
        val layout = LayoutInflater.from(activity).inflate(R.layout.checkbox_layout, null, false)
        // The layout must contain this checkbox, or the non-null assertion throws.
        val dontShowAgain = layout.findViewById<AppCompatCheckBox>(R.id.dont_show_message)!!

        val appName = SpannableString(MyApplication.get().getString(R.string.app_name))
        appName.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color._333333)), 0, appName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val msg = SpannableString(MyApplication.get().getString(R.string.Settings_ChangeRequiresReconnect))
        msg.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, R.color._333333)), 0, msg.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val dialog = AlertDialog.Builder(activity).setTitle(appName).setMessage(msg).setView(layout).setNeutralButton(MyApplication.get()
            .getString(R.string.Common_OK), listener).show()

        // Attached after show(), so dismissal by the button, back or outside touch all reach the
        // same handler.
        dialog.setOnDismissListener { VpnUtil.onReconnectDialogDismissed(dontShowAgain, activity, it) }
    }

    fun onReconnectDialogDismissed(dontShowAgain: AppCompatCheckBox, activity: Activity, dialog: DialogInterface) {
        // A ticked box turns the reconnect message off for later changes.
        if (dontShowAgain.isChecked) {
            DataUtil.disableReconnectMessage()
        }
        activity.finish()
    }

    fun startServiceSafely(context: Context, intent: Intent) {
        try {
            context.startService(intent)
        } catch (ignored: IllegalStateException) {
            // Background start is not allowed, fall back to a foreground service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Marks the intent so the service can tell it was started as a foreground service.
                intent.putExtra("fromBackground", true)
                context.startForegroundService(intent)
            }
        }
    }

    fun getVpnCountryFlag(countryCode: String): Int {
        // The country code is used directly as a drawable resource name in this package.
        var id = MyApplication.get().resources.getIdentifier(
            countryCode,
            "drawable", MyApplication.get().packageName
        )
        // getIdentifier returns 0 when no drawable has that name, so unknown codes get the default
        // flag.
        if (id == 0) {
            id = R.drawable.default_flag
        }
        return id
    }

    fun initializeVpn(context: Context, configurationActivity: Class<*>) {
        StrongSwan.initialize(context, configurationActivity)
        ExtendedOpenVPNService.initialize(configurationActivity)
    }

    /**
     * Checks run in order OpenVPN, WireGuard, SSTP, and any other protocol falls through to
     * StrongSwan; a null connection protocol makes the non-null assertion throw.
     */
    fun getVpnServiceWrapper(): VpnServiceWrapper {
        return if (AppState.getConnectionProtocol()!!.isOpenVPN || AppState.getConnectionProtocol()!!.isAutomaticOpenVPN) {
            OpenVpnServiceWrapper.getInstance()
        } else if (AppState.getConnectionProtocol()!!.isWireguard || AppState.getConnectionProtocol()!!.isAutomaticWireGuard) {
            WireGuardServiceWrapper.getInstance()
        } else if (AppState.getConnectionProtocol()!!.isSSTP || AppState.getConnectionProtocol()!!.isAutomaticSSTP) {
            SSTPServiceWrapper.getInstance()
        } else {
            StrongswanServiceWrapper.getInstance()
        }
    }

    fun getVpnServiceWrapper(protocolType: ProtocolType?, view: VpnListener, isDisconnect: Boolean): VpnServiceWrapper? {
        // A null protocolType returns null.
        protocolType?.let {
            // Only a disconnect uses the given type; otherwise the type just has to be non-null
            // and the current AppState protocol decides the wrapper.
            val resolvedType =  if(isDisconnect) protocolType   else AppState.getConnectionProtocol()!!
            return if (resolvedType.isOpenVPN || resolvedType.isAutomaticOpenVPN) {
                OpenVpnServiceWrapper.getInstance(view)
            } else if (resolvedType.isWireguard || resolvedType.isAutomaticWireGuard) {
                WireGuardServiceWrapper.getInstance(view)
            } else if (resolvedType.isSSTP || resolvedType.isAutomaticSSTP) {
                SSTPServiceWrapper.getInstance(view)
            } else {
                StrongswanServiceWrapper.getInstance(view)
            }

        }
        return null
    }

    /**
     * Example: blacklist [a, b, c] with delimiter ", " gives "a, b, c"; an empty blacklist gives
     * an empty string.
     */
    fun getBlackListString(delimiter: String): String {
        val list = AppState.getBlackList()
        val b = StringBuilder()
        val iterator = list.iterator()
        while (iterator.hasNext()) {

            b.append(iterator.next())
            // The delimiter goes only between items, never after the last one.
            if (iterator.hasNext()) {
                b.append(delimiter)
            }
        }
        return b.toString()
    }


    @Synchronized
    private fun createChannel(service: Service): String {
        val notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        val nc = NotificationChannel("vpn_connection",
                "Background services",
                NotificationManager.IMPORTANCE_MIN)

        nc.enableLights(false)

        nc.setBypassDnd(false)
        nc.setShowBadge(false)
        nc.lockscreenVisibility = Notification.VISIBILITY_PUBLIC


        // If no NotificationManager is available the service stops itself, yet the channel id is
        // still returned.
        notificationManager?.createNotificationChannel(nc) ?: kotlin.run {
            service.stopSelf()
        }
        return "vpn_connection"
    }


    @TargetApi(Build.VERSION_CODES.O)
    fun getNotification(service: Service): Notification {
        return NotificationCompat.Builder(service, createChannel(service))
            .setSmallIcon(R.drawable.ic_notification_small)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun getWifiNotification(service: Service): Notification {
        // Same as getNotification but adds the app name as title and the Wi-Fi monitoring text.
        return NotificationCompat.Builder(service, createChannel(service))
            .setSmallIcon(R.drawable.ic_notification_small)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentTitle(service.getString(R.string.app_name))
            .setContentText(service.getString(R.string.WIFI_monitoring))
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
    }
}
