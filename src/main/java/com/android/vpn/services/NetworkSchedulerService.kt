/*
 * Runs a started service that keeps a Wi-Fi scan-results receiver and a network monitor registered
 * while it lives, plus static helpers that start or stop it and apply the auto-connect rules.
 * Callers use startNetworkService, which records whether this is a boot start, requests a scan and
 * sends a start intent. onStartCommand then moves the service into or out of the foreground and
 * requests another scan. The receiver stores each non-empty scan list in the companion. On the
 * first such list after a boot start it hands off to scanWifi or scanMobile, which look up the
 * saved option for the network and start the VPN, stop it or ask the user.
 */
package com.android.vpn.services

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.AutoConnectAlertActivity
import com.android.vpn.activities.WidgetVpnConnectActivity
import com.android.vpn.models.AutoConnectMode
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.models.wrappers.NetworkWrapper
import com.android.vpn.receivers.NetworkMonitor
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.vpn.VpnUtil

/**
 * Keeps the scan receiver and network monitor registered from onCreate until onDestroy, so they
 * only work while the service runs.
 */
class NetworkSchedulerService : Service() {
    /**
     * Nested receiver created per service instance, so each instance registers and unregisters its
     * own receiver.
     */
    private var scanReceiver = ScanResultReceiver()
    private var networkMonitor = NetworkMonitor(MyApplication.get())

    override fun onCreate() {
        super.onCreate()

        // Register WiFi scan results intent filter
        scanReceiver.register(MyApplication.get())

        // Register connection status monitor
        networkMonitor.register()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregister WiFi scan results receiver
        scanReceiver.unregister(MyApplication.get())

        // Unregister connection status monitor
        networkMonitor.unregister()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent returns START_NOT_STICKY, so the system does not restart the service again
        // for that start.
        if (intent == null || intent.action == null) return START_NOT_STICKY

        // STOP_FOREGROUND removes the notification but leaves the service running;
        // START_FOREGROUND on Android O and later shows the Wi-Fi notification with id 1.
        if (intent.action == ACTION_STOP_FOREGROUND) stopForeground(true)
        else if (intent.action == ACTION_START_FOREGROUND && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, VpnUtil.getWifiNotification(this))
        }

        // Every accepted command, including the background action, triggers a fresh scan.
        scanWiFis()

        return START_STICKY
    }

    class ScanResultReceiver : BroadcastReceiver() {
        fun register(context: Context) {
            // Skipped before Android Q, the same cut-off scanWiFis uses, so scan broadcasts are
            // handled only where scans are requested.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

            try {
                val intentFilter = IntentFilter()
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(
                        this,
                        intentFilter,
                        Context.RECEIVER_EXPORTED
                    )
                } else {
                    context.registerReceiver(this, intentFilter)
                }
            } catch (e: Exception) {
                Log.e("ScanResult register", e.message ?: "")
            }
        }

        fun unregister(context: Context) {
            try {
                // The catch also covers the case where register returned early before Q and
                // nothing was registered.
                context.unregisterReceiver(this)
            } catch (e: Exception) {
                Log.e("ScanResult unregister", e.message ?: "")
            }
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            val wifiManager = context?.applicationContext?.getSystemService(
                Context.WIFI_SERVICE
            ) as? WifiManager
            // Empty results are ignored, so the previously stored list stays in place.
            if (wifiManager?.scanResults?.isNotEmpty() == true) {
                setScanResults(wifiManager?.scanResults)
                // Run the auto connect check once after boot
                if (fromBoot && context != null) {
                    // The flag is cleared before the auto-connect check, so only the first
                    // non-empty result after a boot start runs it. Wi-Fi is checked before mobile
                    // data.
                    fromBoot = false
                    if (AutoConnectUtil.isDeviceConnectedToWifi()) scanWifi(context)
                    else if (AutoConnectUtil.connectionAvailable()) scanMobile(context)
                }
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        /**
         * Shared between the receiver, which writes it, and any caller of getScanResults. It stays
         * null until the first non-empty scan arrives.
         */
        private var scanResults: List<ScanResult>? = null

        const val ACTION_START_FOREGROUND = "intent.action.START_FOREGROUND"
        const val ACTION_STOP_FOREGROUND = "intent.action.STOP_FOREGROUND"
        /**
         * Set by startNetworkService and read and reset by the receiver.
         */
        var fromBoot = false

        fun getScanResults(): List<ScanResult>? = scanResults

        fun setScanResults(scanResults: List<ScanResult>?) {
            this.scanResults = scanResults
        }

        /**
         * Looks through the running services for one whose class name matches this service.
         */
        fun isServiceRunning(): Boolean {
            val activityManager =
                MyApplication.get().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            return activityManager?.getRunningServices(Integer.MAX_VALUE)
                ?.any { it.service.className == NetworkSchedulerService::class.java.name } == true
        }

        /**
         * The boot flag is set and a scan requested even when the service is already running. Only
         * a background request to a running service stops here, so a visible window always sends
         * the foreground action.
         */
        fun startNetworkService(windowVisible: Boolean, fromBoot: Boolean = false) {
            this.fromBoot = fromBoot

            scanWiFis()

            if (!windowVisible && isServiceRunning()) return

            val intent = Intent(MyApplication.get(), NetworkSchedulerService::class.java)
            // The background action is not handled as a special case in onStartCommand, so it only
            // triggers a scan there.
            intent.action = if (windowVisible) ACTION_START_FOREGROUND else "intent.action.START_BACKGROUND"
            try {
                MyApplication.get().startService(intent)
            } catch (e: IllegalStateException) {
                if (windowVisible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MyApplication.get().startForegroundService(intent)
                }
            }
        }

        fun stopNetworkService() {
            val intent = Intent(MyApplication.get(), NetworkSchedulerService::class.java)
            MyApplication.get().stopService(intent)
        }

        /**
         * Sends the stop action through startService instead of stopService, so the service leaves
         * the foreground but keeps its receivers registered.
         */
        fun stopForeground() {
            val intent = Intent(MyApplication.get(), NetworkSchedulerService::class.java)
            intent.action = ACTION_STOP_FOREGROUND
            MyApplication.get().startService(intent)
        }

        fun scanWiFis() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

            try {
                val manager =
                    MyApplication.get().applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                // Only the request is made here; the results arrive later through
                // ScanResultReceiver.
                manager?.startScan()
            } catch (e: Exception) {
                AppLogger.i("NetworkSchedulerService", "Scan error: ${e.localizedMessage}")
            }
        }

        /**
         * Gets the current network's auto-connect settings and applies them, logging any exception
         * instead of throwing it.
         */
        fun scanWifi(context: Context) {
            try {
                val network = AutoConnectUtil.checkAutoConnectConditions(context)
                checkWifiConditions(context, network)
            } catch (e: Exception) {
                AppLogger.e("NetworkSchedulerService", "${e.localizedMessage}")
            }
        }

        fun scanMobile(context: Context) {
            // Nothing happens for mobile data unless the user is allowed to connect.
            if (AppState.getUser().canConnect) {
                VpnViewModel.closeAutoConnect.value = true

                val connectedNetwork =
                    NetworkWrapper(-1, context.getString(R.string.AutoMode_MobileNetwork))
                connectedNetwork.option = AppState.getAutoOption(AutoConnectMode.MOBILE)
                AppLogger.i(
                    "NetworkSchedulerService",
                    "Auto connect mobile conditions: $connectedNetwork"
                )

                // PROTECT starts the VPN only when it is off, DISABLE stops it only when it is on,
                // and ASK always shows the alert. PROTECT while already connected does nothing.
                if (connectedNetwork.option == AutoConnectOption.PROTECT && !MyApplication.isVpnConnected) {
                    VpnManagerService.checkAutoConnection(context, true)
                } else if (connectedNetwork.option == AutoConnectOption.DISABLE && MyApplication.isVpnConnected) {
                    VpnManagerService.stopVpnService(context)
                } else if (connectedNetwork.option == AutoConnectOption.ASK) {
                    showAutoConnectAlert(context, connectedNetwork)
                }
            }
        }

        fun checkWifiConditions(context: Context, network: NetworkWrapper?) {
            // Closes the auto-connect view before deciding, whatever the outcome.
            VpnViewModel.closeAutoConnect.value = true

            AppLogger.i("NetworkSchedulerService", "Auto connect wifi conditions: $network")

            // Same option handling as scanMobile. When the network has no option or no connection
            // is available, checkAutoConnection is called with false.
            if (network?.option != null && AutoConnectUtil.connectionAvailable()) {
                if (network.option == AutoConnectOption.PROTECT && !MyApplication.isVpnConnected) {
                    VpnManagerService.checkAutoConnection(context, true)
                } else if (network.option == AutoConnectOption.DISABLE && MyApplication.isVpnConnected) {
                    VpnManagerService.stopVpnService(context)
                } else if (network.option == AutoConnectOption.ASK) {
                    showAutoConnectAlert(context, network)
                }
            } else VpnManagerService.checkAutoConnection(context, false)
        }

        /**
         * On Android Q and later (except TV builds) the alert activity is wrapped in a
         * notification; otherwise the activity is started directly.
         */
        fun showAutoConnectAlert(context: Context, network: NetworkWrapper) {
            val intent = Intent(context, AutoConnectAlertActivity::class.java)
            intent.putExtra("NETWORK", network)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Outside TV builds, newer systems get a notification instead of the alert activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !BuildUtil.isTVBuild) {
                val contentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // The Yes action opens WidgetVpnConnectActivity. It is attached only in the
                // VPN-off branch; the VPN-on branch passes null.
                val yesIntent = Intent(context, WidgetVpnConnectActivity::class.java)
                val yesActionIntent = PendingIntent.getActivity(
                    context, 0, yesIntent, PendingIntent.FLAG_IMMUTABLE
                )

                val builder = NotificationCompat.Builder(
                    context, NotificationUtil.createWiFiChannel(context)
                ).setSmallIcon(R.drawable.ic_notification_small)
                    .setContentTitle(network.ssid)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)

                // The text asks to disable the VPN when it is connected and to enable it
                // otherwise.
                if (MyApplication.isVpnConnected) {
                    builder.setContentText(context.getString(R.string.MainPage_DisableVPN))
                        .setStyle(
                            NotificationCompat.BigTextStyle().bigText(
                                context.getString(R.string.MainPage_DisableVPN)
                            )
                        ).addAction(
                            0,
                            context.getString(R.string.Common_Yes),
                            null
                        ).addAction(
                            0,
                            context.getString(R.string.MainPage_IPCheck),
                            contentIntent
                        )
                } else {
                    builder.setContentText(context.getString(R.string.MainPage_EnableVPN))
                        .setStyle(
                            NotificationCompat.BigTextStyle().bigText(
                                context.getString(R.string.MainPage_EnableVPN)
                            )
                        ).addAction(
                            0,
                            context.getString(R.string.Common_Yes),
                            yesActionIntent
                        ).addAction(
                            0,
                            context.getString(R.string.MainPage_IPCheck),
                            contentIntent
                        )
                }

                // Sets the sound to null on every version; O and later use the overload that also
                // takes a stream type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setSound(null, AudioManager.STREAM_NOTIFICATION)
                } else {
                    @Suppress("DEPRECATION") builder.setSound(null)
                }

                val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
                ) as? NotificationManager
                // Cancelling and then posting with the same id 101 replaces any earlier
                // auto-connect notification.
                notificationManager?.cancel(101)
                notificationManager?.notify(101, builder.build())
            } else context.startActivity(intent)
        }
    }
}
