/*
 * Shared base for the app's activities: it holds the subclass view binding, optional debug header
 * and action bar bindings, and one reusable progress dialog, and it offers error dialogs, log
 * sharing and quitting. onCreate fixes orientation and status bar colour and sets isAttached,
 * onResume records this instance as the application's top activity, and onDestroy clears that
 * state and kills the process if quitApp ran first. showProgress builds the dialog lazily and arms
 * a 20-second auto-dismiss, while hideProgress postpones dismissal until disconnectDismissTime has
 * passed. sendLogs exposes the log files as FileProvider URIs and shares them through a chooser.
 */
package com.android.vpn.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.databinding.ActionBarBinding
import com.android.vpn.databinding.DebugHeaderBinding
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.services.VpnManagerService
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.hideme.sstplibrary.service.SstpVpnService
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseActivity<T: ViewBinding?> : AppCompatActivity() {
    /**
     * Set only by quitApp; onDestroy reads it to decide whether to kill the process.
     */
    private var quitRequested: Boolean = false
    /**
     * Built lazily by showProgress and reused while non-null; hideProgress dismisses it and sets
     * it to null.
     */
    internal var progressBar: Dialog? = null
    /**
     * True from onCreate until onDestroy; the dialog methods check it so nothing is shown or
     * dismissed outside that span.
     */
    private var isAttached: Boolean = false

    private var debugHeaderBinding: DebugHeaderBinding? = null
    internal var actionBar: ActionBarBinding? = null
    private var progressJob: Job? = null
    private var autoDismissJob: Job? = null

    /**
     * Uptime in milliseconds before which hideProgress must not dismiss, with -1 meaning no hold.
     * For example, showing the disconnecting message at uptime 10000 sets it to 12000.
     */
    var disconnectDismissTime: Long = -1L

    /**
     * Subclasses keep their view binding here; onDestroy sets it to null.
     */
    internal var binding: T? = null

    //to bind views - Debug header warning, Action bar
    internal fun bindViews(view: View) {
        // A failure in either bind is swallowed, so a layout without these views leaves one or
        // both bindings unset and the callers' safe calls skip them.
        try {
            debugHeaderBinding = DebugHeaderBinding.bind(view)
            actionBar = ActionBarBinding.bind(view)
        }
        catch (e: Exception) {}
    }

    /**
     * Fixed log files that exist, plus non-empty files from the logger, are attached to a send
     * intent addressed to the support email, and a chooser is opened.
     */
    fun sendLogs() {
        val logFiles = listOf(
            File(MyApplication.get().filesDir, "HideMe.log"),
            File(MyApplication.get().filesDir, "OpenVpn.log"),
            File(MyApplication.get().filesDir, SstpVpnService.LOG_FILE),
            File(MyApplication.get().filesDir, "Wireguard.log")
        )

        // Force write pending logs
        val pendingLogs = AppLogger.processPendingLogsStopAndGetLogFilesSync()

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type = "text/plain"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(resources.getString(R.string.support_email)))
            putExtra(Intent.EXTRA_SUBJECT, "App logs")

            val attachmentsLst: ArrayList<Uri> = arrayListOf()
            // Missing files are skipped, so the chooser still opens even when nothing is attached.
            logFiles.forEach { file ->
                if (file.exists()) {
                    attachmentsLst.add(
                        FileProvider.getUriForFile(
                            this@BaseActivity,
                            "$packageName.fileprovider",
                            file
                        )
                    )
                }
            }

            pendingLogs.forEach { file ->
                if (file.exists() && file.length() > 0) {
                    attachmentsLst.add(
                        FileProvider.getUriForFile(
                            this@BaseActivity,
                            "$packageName.fileprovider",
                            file
                        )
                    )
                }
            }

            // The chooser below is built only to find which activities can receive this intent, so
            // that each of their packages gets read access to every attachment.
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentsLst)

            val chooser = Intent.createChooser(this, getString(de.blinkt.openvpn.R.string.send_logfile))
            val resInfoList: List<ResolveInfo> =
                packageManager.queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName: String = resolveInfo.activityInfo.packageName
                for (attachment in attachmentsLst) {
                    grantUriPermission(packageName, attachment, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            }
        }
        // A second chooser wraps the completed intent for display; the one above served only for
        // the query.
        startActivity(Intent.createChooser(emailIntent, getString(de.blinkt.openvpn.R.string.send_logfile)))

        // An IOException while restarting the logger is printed and otherwise ignored.
        try {
            AppLogger.reinitAndroidLogger()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun showDebugPrompt() {
        val warningAlertDialogBuilder = AlertDialog.Builder(this)
        warningAlertDialogBuilder.setTitle(getString(R.string.app_name))
        warningAlertDialogBuilder.setMessage(getString(R.string.DebugPrompt))
        warningAlertDialogBuilder.setPositiveButton(R.string.Common_OK) { _, _ ->
            sendLogs()
        }
        warningAlertDialogBuilder.setNegativeButton(R.string.Common_Cancel) { _, _ -> }
        warningAlertDialogBuilder.show()
    }

    fun applyStatusBarColor(@ColorRes idRes: Int) {
        window?.statusBarColor = ContextCompat.getColor(this, idRes)
    }

    /**
     * When the disconnect hold is still active, this reschedules itself instead of dismissing the
     * dialog.
     */
    open fun hideProgress() {
        if (progressBar != null && isAttached && !this.isFinishing) {
            if (disconnectDismissTime > 0 && disconnectDismissTime > SystemClock.uptimeMillis()) {
                // The extra 100 ms makes the retry land after the hold ends. Example: with the
                // hold at 12000 and now 11000, it waits 1100 ms, and the retry finds the hold past
                // and dismisses.
                val waitTime = disconnectDismissTime - SystemClock.uptimeMillis() + 100
                // Cancelling the earlier retry keeps at most one deferred call pending.
                progressJob?.cancel()
                progressJob = lifecycleScope.launch(Dispatchers.Main) {
                    delay(waitTime)
                    hideProgress()
                }
                return
            }
            // Resetting the hold lets later hides act at once.
            disconnectDismissTime = -1L
            progressBar?.dismiss()
            progressBar = null
            progressJob?.cancel()
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones are locked to portrait, while TVs, tablets and the two listed activities keep
        // their default orientation.
        if (!BuildUtil.isAndroidTV(this) && this !is WidgetVpnConnectActivity && this !is AutoConnectAlertActivity && !AppUtil.isTablet(this@BaseActivity)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        quitRequested = false
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        applyStatusBarColor(R.color.blue_dark)

        isAttached = true
    }

    @CallSuper
    override fun onDestroy() {
        // The application's top-activity reference is cleared only when it points at this
        // instance, so an entry recorded by another activity is kept.
        if (MyApplication.topActivity?.get() as? Activity == this) {
            MyApplication.topActivity?.clear()
        }
        super.onDestroy()
        progressJob?.cancel()
        isAttached = false
        binding = null
        actionBar = null
        debugHeaderBinding = null
        // quitApp sets this flag before finish(), so the process ends during this destroy.
        if (quitRequested) {
            android.os.Process.killProcess(android.os.Process.myPid()) //kill the whole process
        }
    }

    override fun onPause() {
        // The dialog is dismissed but its reference is kept, so a later showProgress can show the
        // same instance again.
        progressBar?.dismiss()
        super.onPause()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        // A weak reference lets the application point at the current activity without keeping it
        // reachable after destruction.
        MyApplication.topActivity = WeakReference(this)
        DataUtil.appRunning(true)
        // The debug header is hidden in builds that are not diagnostics builds.
        if (!BuildUtil.isDiagnostics) {
            debugHeaderBinding?.debugHeader?.visibility = View.GONE
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Runs on every start, and each assignment replaces the previous click listener.
        debugHeaderBinding?.sendLogsButton?.setOnClickListener {
            showDebugPrompt()
        }
    }

    fun quitApp() {
        // The VPN is stopped only when connected; after that the cache is cleared, the app is
        // marked as not running, and finish() leads onDestroy to kill the process.
        if (MyApplication.isVpnConnected) {
            VpnManagerService.stopVpnService(this@BaseActivity)
        }
        CacheModule.clearCache()
        quitRequested = true
        DataUtil.appRunning(false)
        finish()
    }

    fun setProgressText() {
        // After 200 ms on a background dispatcher, the dialog text is reset to the default loading
        // message if the activity is still attached, and the view update runs on Main.
        lifecycleScope.launch(Dispatchers.Default) {
            delay(200L)
            if (isAttached) {
                withContext(Dispatchers.Main) {
                    progressBar?.findViewById<TextView>(R.id.loading_msg)?.text = getString(R.string.MainPage_Loading)
                }
            }
        }
    }

    open fun showError(msg: String, showQuit: Boolean = false) {
        // Does nothing while finishing or detached; showQuit adds a Quit button that calls
        // quitApp.
        if (!this.isFinishing && isAttached) {
            val adb: AlertDialog.Builder = AlertDialog.Builder(this@BaseActivity)
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Common_OK)) { dialog, _ ->
                    dialog.dismiss()
                }

            if (showQuit) {
                adb.setNegativeButton(getString(R.string.Action_Quit)) { dialog, _ ->
                    quitApp()
                    dialog.dismiss()
                }
            }

            adb.show()
        }
    }

    @JvmOverloads
    open fun showProgress(progressMessage: String = getString(R.string.MainPage_Loading), autoDismiss: Boolean = true) {
        if (progressBar == null) {
            val builder = AlertDialog.Builder(this@BaseActivity)
            builder.setView(R.layout.progress)
            progressBar = builder.create()

            if (!BuildUtil.isAndroidTV(MyApplication.get())) {
                //resize dialog to about 70% or screen width on Listener
                progressBar?.window?.decorView?.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    val rect = Rect()
                    val dialogWindow = progressBar?.window
                    v.getWindowVisibleDisplayFrame(rect)
                    val targetWidth = rect.width() * 0.7f
                    if (v.width > targetWidth && dialogWindow != null) {
                        val newWidth = targetWidth.toInt()
                        dialogWindow.setLayout(newWidth, dialogWindow.attributes.height)
                    }
                }
            }
        }

        if (!this.isFinishing) {
            // A dialog that is already showing returns early, leaving its message, hold and timer
            // unchanged.
            if (progressBar?.isShowing == true) return

            if (isAttached) {
                // The disconnecting state is recognised by comparing the message to its string
                // resource, and only that message sets the 2000 ms hold.
                if (resources.getString(R.string.MainForm_ConnectionState_Disconnecting) == progressMessage) {
                    disconnectDismissTime = SystemClock.uptimeMillis() + DISCONNECT_PROGRESS_HARDCODED_LAG
                }
                progressBar?.show()
                progressBar?.findViewById<TextView>(R.id.loading_msg)?.text = progressMessage
                // Cancelling the previous auto-dismiss makes the 20-second limit count from this
                // show.
                autoDismissJob?.cancel()
                if (autoDismiss) {
                    autoDismissJob = lifecycleScope.launch(Dispatchers.Main) {
                        delay(HIDE_PROGRESS_LIMIT.toLong()) //dismiss progress dialog at 20sec max
                        hideProgress()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Milliseconds before the auto-dismiss calls hideProgress.
         */
        const val HIDE_PROGRESS_LIMIT = 20000
        /**
         * Minimum milliseconds the disconnecting dialog stays visible.
         */
        const val DISCONNECT_PROGRESS_HARDCODED_LAG = 2000L

    }
}
