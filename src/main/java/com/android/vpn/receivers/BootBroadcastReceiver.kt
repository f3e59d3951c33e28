package com.android.vpn.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.android.vpn.AppState
import com.android.vpn.services.NetworkSchedulerService
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.NotificationUtil

/**
 * broadcast received on boot time
 */
class BootBroadcastReceiver : BroadcastReceiver() {

    /**
     * application entry point after restart
     * it starts the connection service notification
     * @param context Application context
     * @param intent intent received, the ACTION_BOOT_COMPLETED here
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered here is ignored, so app state is restored only after a
        // completed boot.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            AppLogger.i(
                "BootBroadcastReceiver",
                "Restarting app running",
            )
            DataUtil.appRunning(true)
            NotificationUtil.createOrUpdatedConnectionNotification()
            if (AppState.isAutoConnectEnabled()) {
                // The second flag is true from Android 10 (Q) up. The scheduler service starts on
                // every device type once auto-connect is enabled.
                NetworkSchedulerService.startNetworkService(true, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                AppLogger.i("BootBroadcastReceiver", "Network scheduler started")
                // Only TV builds and devices below Android 10 get an immediate scan at boot.
                // Elsewhere nothing scans here beyond starting the scheduler service.
                if (BuildUtil.isTVBuild || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    AppLogger.i("BootBroadcastReceiver", "check boot conditions")
                    // scan on wifi when connected to it, otherwise on mobile data when a connection is available
                    if (AutoConnectUtil.isDeviceConnectedToWifi()) {
                        NetworkSchedulerService.scanWifi(context)
                    } else if (AutoConnectUtil.connectionAvailable()) {
                        NetworkSchedulerService.scanMobile(context)
                    }
                }
            }
        }
    }
}
