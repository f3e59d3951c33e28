/*
 * Signs in with free, expired and spent accounts and follows each prompt to the browser link it
 * opens. Each path ends in confirmUpgrade, which checks the upgrade dialog's text, confirms it and
 * reads the ACTION_VIEW link from the intents that the application started or, if there are none,
 * the calling activity.
 */
package com.android.vpn.settings

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.vpn.AppState
import com.android.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The upgrade and renew prompts that the server's flags call for, and the checkout link they open. */
class UpgradeTest : SignedInTest() {

    /** Confirms the upgrade dialog; returns the link of the browser view that it opens. */
    private fun confirmUpgrade(from: android.app.Activity): String {
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.Amazon_Upgrade_Msg), dialogMessage(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The link may be started from the application context or from the activity, so both
        // queues are checked, the application's first.
        val view = shadowOf(app).nextStartedActivity ?: shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        return view.data.toString()
    }

    private fun homeText(tabBar: android.app.Activity, id: Int) = tabBar.findViewById<TextView>(id).text.toString()

    @Test
    fun freeAccountBannerOpensTheConfiguredCheckout() {
        val tabBar = signIn("free-user", "free-pass-1")
        // The yellow banner is awaited, and for a free account its button reads Action_Upgrade.
        assertTrue(waitFor { tabBar.findViewById<View>(R.id.yellowNotification).visibility == View.VISIBLE })
        assertEquals(app.getString(R.string.Action_Upgrade), homeText(tabBar, R.id.upgradeButton))
        tabBar.findViewById<View>(R.id.upgradeButton).performClick()
        idle()
        // The free account's link is the checkout page.
        assertEquals("https://member.provider.example/en/checkout", confirmUpgrade(tabBar))
    }

    @Test
    fun expiredAccountIsAskedToRenew() {
        val tabBar = signIn("expired-user", "expired-pass-1")
        // Waits until the user can't connect and the banner shows; its button then offers to
        // renew.
        assertTrue(waitFor { !AppState.getUser().canConnect && tabBar.findViewById<View>(R.id.yellowNotification).visibility == View.VISIBLE })
        assertEquals(app.getString(R.string.AccountExpiredWindow_RenewNow), homeText(tabBar, R.id.upgradeButton))
        // The renewal dialog is already showing after sign-in, with the expiry date as the app
        // formats it.
        val renewal = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.Upgrade_ExpiredMessage, "January 01, 2020"),
            renewal.findViewById<TextView>(R.id.expiredMessage).text.toString())

        // the servers tab is closed to it, and the toggle leads to the renewal link
        tabBar.findViewById<View>(R.id.servers_tab).performClick()
        // After the tap on the servers tab, the latest dialog is still one with the expired
        // message.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.expiredMessage) != null)
        tabBar.findViewById<View>(R.id.toggle_protection_button).performClick()
        idle()
        // The renewal link is upgrade_url formatted with this id string.
        assertEquals(app.getString(R.string.upgrade_url, "5b4a3928-1706-4f5e-bd4c-3b2a19080a04"), confirmUpgrade(tabBar))
    }

    @Test
    fun spentBandwidthWarnsBeforeConnecting() {
        val tabBar = signIn("spent-user", "spent-pass-1")
        assertTrue(waitFor { AppState.getUser().bandwidthSpent })
        tabBar.findViewById<View>(R.id.toggle_protection_button).performClick()
        idle()
        val warning = ShadowDialog.getLatestDialog()
        // Days from today to 2099-12-31, found the same way each run, so the expected notice
        // matches on any day the test runs.
        val days = org.joda.time.Days.daysBetween(org.joda.time.LocalDate.now(), org.joda.time.LocalDate(2099, 12, 31)).days
        assertEquals(app.getString(R.string.QuotaSpent_Notice, "$days"), warning.findViewById<TextView>(R.id.reactivateLabel).text.toString())
        // The right button leads on to the upgrade dialog that confirmUpgrade checks.
        warning.findViewById<View>(R.id.right_button).performClick()
        idle()
        assertEquals("https://member.provider.example/en/checkout", confirmUpgrade(tabBar))
    }
}
