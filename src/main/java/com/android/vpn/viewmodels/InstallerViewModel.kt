/*
 * Drives the app's own APK self-update. It asks UpdateCheckRepository for the latest build and
 * shows a dialog unless that version was skipped. On Install, it first makes sure the unknown-apps
 * permission is granted, then downloads the file with DownloadFileTask. The package installer's
 * outcome arrives as an intent carrying PACKAGE_INSTALLED_ACTION, which the activity hands to
 * onNewIntent to confirm the install, report the result and delete the APK. A ProgressView overlay
 * added to the activity's root layout marks an update in progress, and its visibility also stops a
 * repeated check from showing a second dialog. detach clears the held activity and overlay.
 */
package com.android.vpn.viewmodels

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.ApkUpdateResponse
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.UpdateCheckRepository
import com.android.vpn.utils.DownloadFileTask
import com.android.vpn.views.ProgressView
import com.android.vpn.views.showCustomToast
import java.io.File
import java.util.Objects

class InstallerViewModel(activity: TabBarActivity?) {
    /**
     * Copied from the constructor argument in init; detach sets it to null.
     */
    private var activity: TabBarActivity? = null
    /**
     * Created lazily by showProgress; its visibility is the in-progress flag that
     * checkIfUpdateAvailable reads.
     */
    private var progressView: ProgressView? = null

    /**
     * Latest update-check response; downloadUpdate reads its url, and a response without data
     * resets it to null.
     */
    var currentUpdateInfo: ApkUpdateResponse? = null
    /**
     * Registered only on Android O and above, the same versions on which startInstall asks for the
     * unknown-apps permission.
     */
    private var installLauncher: ActivityResultLauncher<Intent>? = null

    init {
        this.activity = activity
        // AndroidX allows registerForActivityResult only before the activity reaches STARTED, so
        // this has to happen while the model is being built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerInstallLauncher()
        }
        // Deletes any APK left over from an earlier download each time the model is created.
        cleanUpDownloadedApk()
    }

    fun checkIfUpdateAvailable() {
        // A visible overlay means a download or install is running, so no new check or dialog
        // starts.
        val progressViewVisible = progressView?.visibility == View.VISIBLE
        if (progressViewVisible) {
            return
        }
        val listener: BaseRepository.APIResponse<ApkUpdateResponse> = object :
            BaseRepository.APIResponse<ApkUpdateResponse> {
            override fun onResponse(response: ResponseWrapper<ApkUpdateResponse>) {
                response.data?.let {
                    currentUpdateInfo = response.data
                    currentUpdateInfo?.id?.let {
                        // A version the user skipped shows no dialog, though currentUpdateInfo
                        // still keeps it; a response without an id shows none either.
                        if (AppState.isAppVersionSkipped(it)) {
                            return
                        } else {
                            showUpdateDialog(response.data!!)
                        }

                    }
                } ?: run {
                    // A response with no data clears the stored info.
                    currentUpdateInfo = null
                }
            }
        }
        UpdateCheckRepository.instance().checkIfUpdateAvailable(listener)
    }

    fun detach() {
        activity = null
        progressView = null
    }

    private fun downloadUpdate() {
        DownloadFileTask(activity!!, currentUpdateInfo?.url ?: "").apply {
            setListener(object : BaseRepository.APIResponse<Boolean> {
                override fun onResponse(response: ResponseWrapper<Boolean>) {
                    // Any error shows the overlay again and starts a fresh download task for the
                    // same URL.
                    if (response.error != null) {
                        showProgress()
                        downloadUpdate()
                        return
                    }

                    // A false result hides the overlay; a true result needs no action here.
                    if (response.data == false) {
                        hideProgress()
                        return
                    }
                }
            })
            execute()
        }
    }

    private fun cleanUpDownloadedApk() {
        try {
            hideProgress()
            // Path is the app-specific external files dir, then "Download" (DIRECTORY_DOWNLOADS
            // with slashes stripped so it stays one segment), then vpn_update.apk.
            val apkFile = File(
                File(
                    activity?.getExternalFilesDir(null),
                    Environment.DIRECTORY_DOWNLOADS.replace("/", "")
                ),
                "vpn_update.apk"
            )
            // delete just returns false when no file exists, and any exception is swallowed so
            // cleanup never interrupts construction or result handling.
            apkFile.delete()
        } catch (e: Exception) {
        }
    }

    private fun hideProgress() {
        // The view object is kept after removal, so setting GONE is what clears the in-progress
        // flag read by checkIfUpdateAvailable.
        progressView?.visibility = View.GONE
        progressView?.let {
            activity?.binding?.activityMain?.removeView(
                it
            )
        }
    }

    private fun registerInstallLauncher() {
        // With no activity there is nothing to register on, so installLauncher stays null and the
        // later launch call does nothing.
        val act = (if (Objects.nonNull(activity)) activity else null) ?: return

        installLauncher = act.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The result code is ignored and the permission is read again after the user returns
            // from settings: granted starts the download, refused hides the overlay.
            if (activity!!.packageManager.canRequestPackageInstalls()) {
                downloadUpdate()
            } else {
                hideProgress()
            }
        }
    }

    private fun showProgress() {
        if (progressView == null) {
            progressView = ProgressView(activity!!)
        }
        // Android rejects adding a view that already has a parent, so removing it first lets
        // showProgress run again on every retry.
        activity?.binding?.activityMain?.removeView(progressView)
        activity?.binding?.activityMain?.addView(progressView)
        progressView?.visibility = View.VISIBLE
    }

    private fun showUpdateDialog(response: ApkUpdateResponse) {
        val builder = AlertDialog
            .Builder(activity!!)
            .setTitle(activity?.getString(R.string.app_name))
            .setMessage(activity?.getString(R.string.UI_CheckForUpdatesWindow_NonMandatoryUpdateAvailable))
            .setPositiveButton(
                activity?.getString(R.string.Common_Install)
            ) { di: DialogInterface?, w: Int ->
                if (di != null) {
                    di.dismiss()
                }
                startInstall()
            }
        // Priority 3 updates cannot be skipped or dismissed
        if (response.priority != 3) {
            // Skip stores the version id, or 0 when it is missing, so the next check with that id
            // returns without a dialog; Cancel only dismisses, so the dialog returns on the next
            // check.
            builder.setNegativeButton(
                activity?.getString(R.string.Common_Skip)
            ) { di: DialogInterface?, w: Int ->
                if (di != null) {
                    di.dismiss()
                }
                AppState.skipVersion(response.id ?: 0)
            }
                .setNeutralButton(activity?.getString(R.string.Common_Cancel)) { di, _ ->
                    if (di != null) {
                        di.dismiss()
                    }
                }
        } else {
            // With no Skip or Cancel button and cancelling disabled, Install is the only way to
            // close the dialog.
            builder.setCancelable(false)
        }
        builder.show()
    }

    private fun startInstall() {
        showProgress()
        // Below O, or when installs are already allowed, the download starts at once; otherwise
        // the user is sent to this app's unknown-sources settings page, and the launcher callback
        // resumes the install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity?.packageManager!!.canRequestPackageInstalls()) {
            installLauncher?.launch(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse(
                        String.format(
                            "package:%s",
                            activity!!.packageName
                        )
                    )
                )
            )
        } else {
            downloadUpdate()
        }
    }

    fun onNewIntent(intent: Intent?) {
        val extras = intent?.extras
        // Only intents with this action are treated as installer status; every other intent is
        // ignored.
        if (PACKAGE_INSTALLED_ACTION == intent?.action) {
            val status = extras?.getInt(PackageInstaller.EXTRA_STATUS)
            val message = extras?.getString(PackageInstaller.EXTRA_STATUS_MESSAGE)
            when (status) {
                PackageInstaller.STATUS_PENDING_USER_ACTION -> {

                    val confirmationIntent =
                        extras?.get(Intent.EXTRA_INTENT) as Intent? // this is provided in the extras if the status code is STATUS_PENDING_USER_ACTION
                    activity!!.startActivity(confirmationIntent)

                    // The overlay is shown again while the system confirmation screen is up.
                    showProgress()
                }
                PackageInstaller.STATUS_SUCCESS -> {
                    activity?.let {
                        it.showCustomToast(
                            it.getString(R.string.Update_InstallSuccess),
                            Toast.LENGTH_LONG
                        )
                    }

                    cleanUpDownloadedApk()
                }
                // Each listed failure code shows a toast with the code and the installer's
                // message, then deletes the APK.
                PackageInstaller.STATUS_FAILURE, PackageInstaller.STATUS_FAILURE_ABORTED, PackageInstaller.STATUS_FAILURE_BLOCKED, PackageInstaller.STATUS_FAILURE_CONFLICT, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE, PackageInstaller.STATUS_FAILURE_INVALID, PackageInstaller.STATUS_FAILURE_STORAGE -> {
                    activity?.let {
                        it.showCustomToast(
                            it.getString(R.string.Update_InstallFailed) + " "
                                    + status + ", " + message, Toast.LENGTH_LONG
                        )
                    }

                    cleanUpDownloadedApk()
                }

                else -> {
                    // Any other status, including a missing one read as null, reports failure with
                    // only the status, then deletes the APK.
                    activity?.let {
                        it.showCustomToast(
                            it.getString(R.string.Update_InstallFailed) + " "
                                    + status, Toast.LENGTH_LONG
                        )
                    }

                    cleanUpDownloadedApk()
                }
            }
        }
    }

    companion object {
        /**
         * The action onNewIntent matches to recognise the installer's status intent.
         */
        const val PACKAGE_INSTALLED_ACTION = "hideme.android.vpn.PACKAGE_INSTALLED_ACTION"
    }
}
