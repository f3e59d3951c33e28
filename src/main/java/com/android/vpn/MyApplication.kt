/*
 * Application subclass that initializes process-wide services once at startup and tracks how the
 * app moves between foreground and background. onCreate installs the Conscrypt security provider,
 * crash reporting, preferences, logging, time handling and the VPN library, then applies locale
 * and night mode and consumes any stored custom host. Activity lifecycle callbacks keep two
 * counters. From these they derive the length of each foreground session and decide when a PIN
 * lock screen must appear on return from background. A forever-observer on the VPN status LiveData
 * mirrors connected and disconnected states into a static flag and the connection notification. A
 * companion-held weak reference exposes the instance through get().
 */
package com.android.vpn

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import com.android.vpn.activities.LockScreenActivity
import com.android.vpn.activities.LoginActivity
import com.android.vpn.models.AppearanceState
import com.android.vpn.models.ConnectionState
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.LanguageUtil
import com.android.vpn.utils.LogUtil
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.utils.Preferences
import com.android.vpn.utils.SentryType
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.vpn.VpnUtil
import com.hideme.sstplibrary.client.control.VpnStatus
import java.io.File
import java.lang.ref.WeakReference
import java.security.Security
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import net.danlew.android.joda.JodaTimeAndroid
import org.conscrypt.Conscrypt

class MyApplication : Application() {

    /**
     * Set when the first activity starts and reset to 0 once every started activity has stopped.
     */
    var sessionStartTime: Long = 0L

    var sessionStopTime: Long = 0L

    /**
     * Length in milliseconds of the last full foreground stretch. It is cleared when a new
     * activity is created while no activities exist.
     */
    var sessionDuration: Long = 0L

    /**
     * Counts activities created but not yet destroyed, unlike startedActivityCount, which counts
     * those started but not yet stopped.
     */
    var activityCount = AtomicInteger()
    /**
     * Starts true so that the very first activity start is treated as a return from background and
     * may show the lock screen.
     */
    var wasInBackground = true
    var startedActivityCount = AtomicInteger()

    /**
     * Only CONNECTED and DISCONNECTED act; every other state leaves isVpnConnected and the
     * notification unchanged.
     */
    val vpnStatusObserver = Observer<ConnectionState> { state ->
        when (state) {
            ConnectionState.CONNECTED -> onVpnConnected()
            ConnectionState.DISCONNECTED -> onVpnDisconnected()
            else -> {
            }
        }
    }

    companion object {
        var weakSelf: WeakReference<MyApplication>? = null
        var isVpnConnected: Boolean = false

        /**
         * The !! throws NullPointerException if called before onCreate sets weakSelf, or after the
         * referent is collected.
         */
        fun get(): MyApplication {
            return weakSelf?.get()!!
        }

        /**
         * Only read in this class, by the lock-screen check, so that a second LockScreenActivity
         * is not stacked on top of one already showing.
         */
        var topActivity: WeakReference<Activity>? = null
    }

    /**
     * One-shot import: the stored host becomes a custom server and the preference is then cleared.
     * For example, CUSTOM_HOST "vpn.example.org" adds a server whose hostname and description are
     * both "vpn.example.org", and the next launch adds nothing. The id comes from a random UUID's
     * hashCode, so it can be negative.
     */
    fun addCustomHostServer() {
        val customHost = Preferences.get("CUSTOM_HOST")
        if (customHost != null && customHost != "nl.shieldnet-servers.example") {
            val server = VpnServer()
            server.isCustomServer = true
            server.displayName = "Custom server"
            server.hostname = customHost
            server.description = customHost
            server.countryCode = "default_flag"
            server.id = UUID.randomUUID().hashCode()
            ServersUtils.addCustomServer(server)
            Preferences.save("CUSTOM_HOST", null)
        }
    }

    fun observeVpnStatus() {
        // observeForever has no lifecycle owner, so the observer stays registered until
        // onTerminate removes it.
        VpnViewModel.status.observeForever(vpnStatusObserver)
    }

    fun onVpnConnected() {
        isVpnConnected = true
        NotificationUtil.createOrUpdatedConnectionNotification()
        AppLogger.i("MyApplication", "Connected to VPN")
    }

    fun onVpnDisconnected() {
        isVpnConnected = false
        NotificationUtil.createOrUpdatedConnectionNotification()
        AppLogger.i("MyApplication", "Disconnected from VPN")
    }

    fun applyNightMode() {
        // TV builds return early because onCreate already forced light mode for them.
        if (BuildUtil.isTVBuild)
            return
        when (AppState.getAppearance()) {
            AppearanceState.LIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            AppearanceState.DARK -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object :ActivityLifecycleCallbacks{
            // Lets the lock screen appear on the first start even when lockInBackground() is
            // false; it is cleared after the first onActivityStarted.
            var firstLaunch = true
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activityCount.get() == 0) {
                    sessionDuration = 0L
                }
                activityCount.incrementAndGet()
            }

            override fun onActivityStarted(activity: Activity) {
                if (startedActivityCount.get() == 0) {
                    sessionStartTime = System.currentTimeMillis()
                }
                startedActivityCount.incrementAndGet()

                // Show the lock screen when returning from background if a PIN lock is configured
                if (wasInBackground) {

                    // All of these must hold: a non-empty PIN, auto-lock enabled, a non-empty
                    // token, and either the first launch or lock-in-background enabled.
                    if (AppState.getPIN()?.isNotEmpty() == true && AppState.autoLockEnabled() && AppState.getToken().isNotEmpty() && (firstLaunch || AppState.lockInBackground())) {
                        val topActivityRef = topActivity?.get()
                        if (topActivityRef !is LockScreenActivity) {
                            val intent = Intent(activity, LockScreenActivity::class.java)
                            // NEW_TASK is needed because startActivity here runs on the
                            // Application context, not an Activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    }
                }
                firstLaunch = false
                wasInBackground = false
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount.decrementAndGet()
                if (startedActivityCount.get() == 0) {
                    sessionStopTime = System.currentTimeMillis()
                    // Example: a start at 1000 ms and the last stop at 6000 ms give a
                    // sessionDuration of 5000. Both timestamps then return to 0.
                    sessionDuration = sessionStopTime - sessionStartTime
                    sessionStartTime = 0L
                    sessionStopTime = 0L
                }
                val myProcess = ActivityManager.RunningAppProcessInfo()
                // getMyMemoryState fills importance for this process; anything other than
                // foreground marks a background transition, so the next start rechecks the lock.
                ActivityManager.getMyMemoryState(myProcess)
                if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    wasInBackground = true
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityCount.decrementAndGet()
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        registerLifecycleCallbacks()
        // Set after the callbacks are registered but before anything in onCreate that might call
        // get().
        weakSelf = WeakReference(this)
        // Position 1 is the highest preference, so JCA lookups that don't name a provider pick
        // Conscrypt first.
        Security.insertProviderAt(Conscrypt.newProvider(), 1)
        if (BuildUtil.isTVBuild) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        try {
            // Crash-reporting setup failures are swallowed so that startup continues without it.
            CustomSentryManager.initialize(SentryType.GLOBAL, this)
        } catch (ignored: Exception) {
        }
        Preferences.init(this)
        observeVpnStatus()

        val targetDirectory = filesDir

        try {
            // Both loggers write into the app's private filesDir; a failure in either skips
            // AppLogger setup silently.
            VpnStatus.initLogFile(this, File(targetDirectory.absolutePath))
            AppLogger.initialize(
                this, targetDirectory, AppLogger.FILE_NAME, 1024 * 1024 * 6, false
            )
        } catch (ignored: Exception) {
        }
        JodaTimeAndroid.init(this)

        VpnUtil.initializeVpn(applicationContext, LoginActivity::class.java)

        try {
            // With this JDK property set to false, HttpURLConnection opens a fresh connection per
            // request instead of reusing one.
            System.setProperty("http.keepAlive", "false")
            LogUtil.e("Set http.keepAlive false")
        } catch (exp: Exception) {
            LogUtil.e("Unable to set keep alive")
        }


        LanguageUtil.updateConfiguration(AppState.getLocale())
        applyNightMode()
        // Runs after Preferences.init, which it depends on to read and clear CUSTOM_HOST.
        addCustomHostServer()

    }

    override fun onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices the observer lives
        // until the process dies.
        VpnViewModel.status.removeObserver(vpnStatusObserver)
        super.onTerminate()
    }
}
