/*
 * Checks the intents that the share, social, rate and quit rows lead to, reading what each screen
 * started through Robolectric's shadows instead of launching the targets. installSharingApp
 * registers one plain-text ACTION_SEND handler with the shadow package manager, so the share list
 * has an app to show before it is opened. The quit test follows the confirm dialog through to the
 * tab bar's destruction and checks that the process was killed.
 */
package com.android.vpn.settings

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.android.vpn.R
import com.android.vpn.activities.SocialCenterActivity
import com.android.vpn.activities.select.SocialShareListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Share, the social links, rate and quit: the intents that the app sends. */
class ShareSocialQuitTest : SignedInTest() {

    /** A messaging app installed on the device, which takes text shares. */
    private fun installSharingApp() {
        // Builds the entry the package manager returns for a plain-text send: a package, its share
        // activity and a label.
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.messenger"
                name = "org.example.messenger.ShareActivity"
                // Inside apply, packageName is the activity info's own, so the application info
                // carries the same package.
                applicationInfo = android.content.pm.ApplicationInfo().also { it.packageName = packageName }
            }
            nonLocalizedLabel = "Messenger"
        }
        // The entry answers only intents matching ACTION_SEND with type text/plain, which is what
        // the share list must query to list the app.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), info)
    }

    @Test
    fun shareSendsTheShareTextToTheChosenApp() {
        installSharingApp()
        val tabBar = openSettings(signIn())
        val (list, _) = openFromSettings(tabBar, R.id.action_share)
        assertTrue(list is SocialShareListActivity)
        // Row 0 is the one installed app; tapping it starts the send and finishes the list.
        clickRow(list, 0)
        val sent = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("org.example.messenger.ShareActivity", sent.component!!.className)
        // The shared text is the Message_ShareContent string formatted with the share link.
        assertEquals(app.getString(R.string.Message_ShareContent, "https://share.example/app"), sent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(list.isFinishing)
    }

    @Test
    fun socialCentreOpensTheLinks() {
        val tabBar = openSettings(signIn())
        val (centre, _) = openFromSettings(tabBar, R.id.social_center_field)
        assertTrue(centre is SocialCenterActivity)
        // The four rows are checked in this order, both for their titles and for the hosts of the
        // links that they open.
        val rows = listOf(R.id.reddit_field, R.id.discord_field, R.id.twitter_field, R.id.tiktok_field)
        assertEquals(listOf("Reddit", "Discord", "Twitter", "TikTok"),
            rows.map { centre.findViewById<View>(it).findViewById<TextView>(R.id.settings_field_title).text.toString() })
        val links = rows.map {
            // Each tap must start one ACTION_VIEW intent, taken from the centre's queue before the
            // next row is tapped.
            centre.findViewById<View>(it).performClick()
            val view = shadowOf(centre).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, view.action)
            view.data!!.host
        }
        assertEquals(listOf("www.reddit.com", "discord.com", "twitter.com", "exampleapp.example"), links)
    }

    @Test
    fun rateIsHiddenAndQuitClosesTheApp() {
        val tabBar = openSettings(signIn())
        // The rate row is GONE, so it takes no space and can't be tapped.
        assertEquals(View.GONE, tabBar.findViewById<View>(R.id.rate_app).visibility)
        tabBar.findViewById<View>(R.id.action_quit).performClick()
        idle()
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.Message_Quit), dialogMessage(dialog))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(tabBar.isFinishing)
        // The app reports that it is not running right after the confirm, before the tab bar is
        // destroyed.
        assertEquals(false, com.android.vpn.utils.DataUtil.isAppRunning())
        // The tab bar's lifecycle is driven to destroy by hand, and the process kill is checked
        // only after that.
        tabBarController!!.pause().stop().destroy()
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
