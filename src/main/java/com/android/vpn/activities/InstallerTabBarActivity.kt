/*
 * Triggers an update check each time the app comes back to the foreground. onCreate registers an
 * application-wide lifecycle callback and onDestroy removes it, so the callback sees the resume
 * and stop of every activity in the process, not only this one. A stop that leaves the process out
 * of the foreground arms a flag. The next resume of any activity clears the flag and asks the view
 * model to check for updates.
 */
package com.android.vpn.activities

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.android.vpn.MyApplication
import com.android.vpn.viewmodels.InstallerViewModel

class InstallerTabBarActivity : TabBarActivity() {
    /**
     * Starts true so the first resume after creation runs one check.
     */
    private var shouldCheckUpdate = true
    private var lifecycleCallback: Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityDestroyed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                if (shouldCheckUpdate) {
                    shouldCheckUpdate = false
                    installerViewModel?.checkIfUpdateAvailable()
                }
            }

            override fun onActivityStopped(activity: Activity) {
                val process = ActivityManager.RunningAppProcessInfo()
                ActivityManager.getMyMemoryState(process)
                // Only IMPORTANCE_FOREGROUND counts as foreground, so a stop caused by moving
                // between this app's own activities does not arm another check.
                val backgrounded = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                if (backgrounded) {
                    shouldCheckUpdate = true
                }
            }
        }

    private var installerViewModel: InstallerViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installerViewModel = InstallerViewModel(this)
        MyApplication.get().registerActivityLifecycleCallbacks(lifecycleCallback)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The application outlives this activity and would otherwise keep calling into it, so the
        // callback must be unregistered here.
        MyApplication.get().unregisterActivityLifecycleCallbacks(lifecycleCallback)
        installerViewModel?.detach()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        installerViewModel?.onNewIntent(intent)
    }

    companion object {
        const val DEFAULT_TAB = 0
    }
}
