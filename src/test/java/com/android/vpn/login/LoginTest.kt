/*
 * Signs in through the login page and checks both outcomes. A good password lands on the tab bar
 * with its VPN fragment and stores a token that the server accepts. Each refused account must show
 * its own dialog message, start no screen and leave the stored token empty, and the refused cases
 * run one after another on the same login page.
 */
package com.android.vpn.login

import com.android.vpn.AppTest
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.InstallerTabBarActivity
import com.android.vpn.fragments.VPNFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Logging in with username and password from the start screen. */
class LoginTest : AppTest() {

    @Test
    fun goodPasswordOpensMainScreen() {
        val main = logIn("premium-user", "premium-pass-1")

        assertTrue(main is InstallerTabBarActivity)
        assertTrue((main as FragmentActivity).supportFragmentManager.fragments.any { it is VPNFragment })
        // the stored token is the session that the server issued for this account
        assertEquals(200, userStatus(AppState.getToken()))
        assertEquals("premium-user", AppState.getUser().username)
    }

    @Test
    fun refusedLoginsShowTheirMessage() {
        val cases = listOf(
            Triple("premium-user", "wrong-pass", R.string.Message_LoginInvalidCredentialsError),
            Triple("inactive-user", "inactive-pass-1", R.string.Message_AccountNotActiveError),
            Triple("banned-user", "banned-pass-1", R.string.Message_AccountBannedError))
        val login = openLoginPage()
        for ((username, password, message) in cases) {
            // Dismissing the last dialog makes latestDialogMessage return null until the next
            // refusal shows its own dialog.
            ShadowDialog.getLatestDialog()?.dismiss()
            tryLogin(login, username, password)

            val expected = login.getString(message)
            assertTrue("no '$expected' for $username", waitFor { latestDialogMessage() == expected })
            assertNull(startedBy(login))
            // A refused login leaves the empty token, not a partial session.
            assertEquals("", AppState.getToken())
        }
    }
}
