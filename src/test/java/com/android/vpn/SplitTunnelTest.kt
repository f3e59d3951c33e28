/*
 * Installs two packages in the shadow package manager, marks one as bypass on the per-app
 * connection screen, then connects over SSTP. It reads the engine's default shared preferences to
 * see that app-based routing is on and that its app set holds that package. The list count, the
 * dialog buttons and the saved blacklist are checked along the way.
 */
package com.android.vpn

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.activities.ConnectionPerAppActivity
import com.android.vpn.models.ProtocolType
import com.android.vpn.vpn.VpnHost
import com.hideme.sstplibrary.preference.OscPreference
import com.hideme.sstplibrary.preference.accessor.getBooleanPrefValue
import com.hideme.sstplibrary.preference.accessor.getSetPrefValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An app set to bypass the VPN on the "Connection per app" screen is excluded from the next tunnel. */
class SplitTunnelTest : VpnHost() {

    /**
     * Fills only what a list row needs: the package name, a non-localized label, a stock icon and
     * the enabled flag.
     */
    private fun installApp(pkg: String, label: String) {
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().also {
                it.packageName = pkg
                it.nonLocalizedLabel = label
                it.icon = android.R.drawable.sym_def_app_icon
                it.enabled = true
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    @Test
    fun bypassedAppIsExcludedFromTheTunnel() {
        installApp("org.example.maps", "Maps")
        installApp("org.example.mail", "Mail")
        val tabBar = login("premium-user", "premium-pass-1")
        val screen = launch(Intent(tabBar, ConnectionPerAppActivity::class.java)).get()
        val list = screen.findViewById<RecyclerView>(R.id.list)
        // The adapter may be missing or still empty at first, so the count falls back to 0 until
        // both apps are listed.
        assertTrue(await { (list.adapter?.itemCount ?: 0) == 2 })

        // Rows are sorted by name: Mail, Maps. The user sets Maps to bypass and confirms.
        clickRow(screen, 1)
        val dialog = ShadowDialog.getLatestDialog()
        // The choice is made in the dialog and takes effect only on ok; after that, AppState's
        // blacklist holds just this package.
        dialog.findViewById<View>(R.id.bypass_button).performClick()
        dialog.findViewById<View>(R.id.ok_button).performClick()
        assertEquals(setOf("org.example.maps"), AppState.getBlackList())
        screen.finish()

        // SSTP is saved as the protocol because the rule checked below sits in the SSTP engine's
        // preferences.
        AppState.save(ProtocolType.SSTP)
        tapToggle(tabBar)
        assertTrue(await { MyApplication.isVpnConnected })
        val engineSettings = PreferenceManager.getDefaultSharedPreferences(tabBar)
        assertTrue(getBooleanPrefValue(OscPreference.SSTP_ROUTE_DO_ENABLE_APP_BASED_RULE, engineSettings))
        // The test expects the same one-package set that the screen saved, stored under
        // SSTP_ROUTE_ALLOWED_APPS.
        assertEquals(setOf("org.example.maps"), getSetPrefValue(OscPreference.SSTP_ROUTE_ALLOWED_APPS, engineSettings))
    }
}
