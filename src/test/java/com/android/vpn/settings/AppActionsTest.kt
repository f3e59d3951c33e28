/*
 * Sends the connect and disconnect deep links the way the system would, then checks whether the
 * VPN is started. link first asserts that the manifest maps the link to VPNAppAction, then makes
 * the intent explicit.
 */
package com.android.vpn.settings

import android.content.Intent
import android.net.Uri
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.VPNAppAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app-action deep links vpnapp://action?action=connect|disconnect. */
class AppActionsTest : SignedInTest() {

    /** The link as the system hands it over: the manifest's VIEW filter resolves it to VPNAppAction. */
    private fun link(action: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vpnapp://action?action=$action"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(VPNAppAction::class.java.name, target.name)
        // Making the intent explicit lets launch start the activity directly.
        return intent.setClassName(app, target.name)
    }

    @Test
    fun connectLinkStartsTheVpn() {
        signIn()
        // The result is dropped, so the later vpnStarts calls are expected to list only starts
        // made after this point.
        vpnStarts()
        val action = launch(link("connect")).get()
        // Starting a VPN needs the user's consent, which is granted once the screen asks for it.
        assertTrue(waitFor { grantVpnConsent(action) })
        assertTrue(waitFor(8000) { vpnStarts().isNotEmpty() })
    }

    @Test
    fun disconnectWhileDisconnectedOrSignedOutDoesNotToggle() {
        val signedOut = launch(link("connect")).get()
        // While signed out, the link only forwards to the login screen and finishes.
        assertTrue(signedOut.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(signedOut).nextStartedActivity.component!!.className)

        signIn()
        vpnStarts()
        val disconnect = launch(link("disconnect")).get()
        // The condition never holds, so this waits the full 1000 and gives any unwanted start time
        // to happen.
        waitFor(1000) { false }
        assertTrue(disconnect.isFinishing)
        assertEquals(emptyList<String>(), vpnStarts())
    }
}
