/*
 * Checks the Play in-app update service for a newer version, then either starts the blocking
 * IMMEDIATE update flow or publishes availability through the shared isUpdateAvailable flag.
 * checkForUpdate creates the AppUpdateManager from the activity, so it has to run first. Until it
 * does, checkForPendingUpdate and onResume find the manager null and do nothing. Both check paths
 * reach startUpdateFlow, which always asks for the IMMEDIATE type with the caller's request code.
 * startAppUpdateFlexible skips the Play update API and just opens the store listing.
 */
package com.android.vpn.viewmodels

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import com.android.vpn.R
import com.android.vpn.utils.AppLogger
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class InAppUpdateViewModel : BaseViewModel() {

    /**
     * Created on the first checkForUpdate call and reused afterwards, so pending-update checks on
     * resume query the same manager.
     */
    private var appUpdateManager: AppUpdateManager? = null

    fun checkForUpdate(activity: Activity, requestCode: Int) {
        if (appUpdateManager == null)
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        // Only the success callback is handled; a failed info task leaves isUpdateAvailable
        // unchanged.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // High-priority updates go straight into the immediate flow
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                    && appUpdateInfo.updatePriority() >= 4
                ) {
                    startUpdateFlow(activity, appUpdateInfo, requestCode)
                } else {
                    // Reached when an update exists but IMMEDIATE is not allowed or its priority
                    // is below 4; for example, priority 3 only sets the flag, and observers decide
                    // how to offer it.
                    isUpdateAvailable.value = true
                }
            } else {
                // Every other availability state lands here, including an update already in
                // progress.
                isUpdateAvailable.value = false
            }
        }
    }

    /**
     * Restarts the blocking flow when the Play service reports that an update started by the app
     * is still in progress.
     */
    fun checkForPendingUpdate(activity: Activity, requestCode: Int) {
        // If checkForUpdate has not run yet, the manager is null and this call does nothing.
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                startUpdateFlow(activity, appUpdateInfo, requestCode)
            }
        }
    }

    private fun startUpdateFlow(
        activity: Activity,
        appUpdateInfo: AppUpdateInfo,
        requestCode: Int
    ) {
        try {

            appUpdateManager?.startUpdateFlowForResult(
                appUpdateInfo,
                AppUpdateType.IMMEDIATE,
                activity,
                requestCode
            )
        } catch (e: IntentSender.SendIntentException) {
            // The exception is only logged, so the check ends without any update flow.
            AppLogger.e("InAppUpdateManager", "error in startAppUpdateImmediate")
        }
    }

    fun onResume(activity: Activity, requestCode: Int) {
        checkForPendingUpdate(activity, requestCode)
    }

    /**
     * Opens the store listing for this package through the market_details URI, and retries with
     * the google_play_details URI when no activity handles the first one.
     */
    fun startAppUpdateFlexible(activity: Activity) {
        val appPackageName = activity.packageName
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        activity.getString(
                            R.string.market_details,
                            appPackageName
                        )
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        activity.getString(
                            R.string.google_play_details,
                            appPackageName
                        )
                    )
                )
            )
        }
    }

    companion object {
        /**
         * Held in the companion, so every screen observes the same value whether or not it owns
         * this view model.
         */
        var isUpdateAvailable: VolatileLiveData<Boolean> = VolatileLiveData()
    }
}
