/*
 * Covers both ways a session ends: the user confirming logout in Settings, and the server refusing
 * a stored token. Either way the app must start LoginActivity with FLAG_ACTIVITY_CLEAR_TASK and
 * empty the stored token, which assertBackToLogin checks. After the logout from Settings, the old
 * token is also checked against the server.
 */
package com.android.vpn.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.android.vpn.AppTest
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logging out from Settings, and the forced logout when the server refuses the session. */
class LogoutTest : AppTest() {

    private fun assertBackToLogin(intent: Intent?) {
        assertEquals(LoginActivity::class.java.name, intent?.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK clears the back stack, so the signed-in screens cannot be
        // returned to.
        assertTrue(intent!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", AppState.getToken())
    }

    @Test
    fun logoutFromSettingsEndsSession() {
        val main = logIn("free-user", "free-pass-1")
        val token = AppState.getToken()
        // This 200 makes the later 403 show that the logout itself ended the session.
        assertEquals(200, userStatus(token))

        main.findViewById<View>(R.id.settings_tab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.logout_field).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(waitFor { startedBy(main)?.component?.className == LoginActivity::class.java.name })
        assertBackToLogin(startedBy(main))
        // the server no longer accepts the old session
        assertEquals(403, userStatus(token))
        // and the app starts on onboarding again
        assertEquals(null, startedBy(followStarted(main)!!.get()))
    }

    @Test
    fun refusedSessionForcesLogout() {
        AppState.saveToken("a-revoked-token")

        // A stored token sends the app straight to the tab bar, which is followed here; the
        // server's refusal of this token is then expected to force the logout.
        val main = followStarted(launchApp().get())!!.get()

        assertTrue(waitFor { startedBy(main)?.component?.className == LoginActivity::class.java.name })
        assertBackToLogin(startedBy(main))
    }
}
