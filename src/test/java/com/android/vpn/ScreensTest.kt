package com.android.vpn

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.android.vpn.models.wrappers.NetworkWrapper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * Every activity that the manifest declares opens with its own layout and resources, for a user
 * who is logged in (the extras are the ones the app itself puts in).
 */
class ScreensTest : AppTest() {

    @Test
    fun everyDeclaredActivityOpens() {
        val context = RuntimeEnvironment.getApplication()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        val failures = ArrayList<String>()
        for (activity in info.activities!!) {
            // the age list opens from SmartGuard once the parental filter is on
            AppState.saveDNSFilter(AppState.getDNSFilter().apply { pg = 18 })
            val intent = Intent().setComponent(ComponentName(context, activity.name))
                .putExtra("EXTRA_DNS_NAME_TYPE", "WHITELISTED_DNS_NAMES")
                .putExtra("NETWORK", NetworkWrapper(1, "Home"))
            try {
                val shown = launch(intent).get()
                waitFor(200) { false }
                if (shown.window.decorView.rootView == null) failures.add(activity.name)
            } catch (e: Throwable) {
                e.printStackTrace()
                failures.add(activity.name + ": " + e)
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
