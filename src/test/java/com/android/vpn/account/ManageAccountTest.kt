/*
 * Logs in through AccountAreaTest, opens Manage account from Settings and checks its rows against
 * the account data. It then drives the credentials dialogs and the two-step delete. Results are
 * read both from the screen and from the backend's stored accounts. The credentials job is awaited
 * for up to 30 s because its result is polled.
 */
package com.android.vpn.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import com.android.vpn.constants.UIElements
import com.android.vpn.views.SettingsField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.api.ApiServer

/** Settings, Manage account: the account's details, set credentials, delete the account. */
class ManageAccountTest : AccountAreaTest() {

    /**
     * A SettingsField shows its value in the description text of its view binding, so that text is
     * what gets compared.
     */
    private fun description(screen: Activity, id: Int) =
        screen.findViewById<SettingsField>(id).binding.settingsFieldDescription.text.toString()

    private fun openManageAccount(username: String, password: String) =
        openFromSettings(logIn(username, password), R.id.manage_account_field).get()

    @Test
    fun showsPlanUsernameAndExpiry() {
        val screen = openManageAccount("premium-user", "premium-pass-1")
        // api-data.json: premium plan until 2099-12-31T23:59:59Z
        assertEquals("premium", description(screen, R.id.plan_field))
        assertEquals("premium-user", description(screen, R.id.username_field))
        // The expiry is shown as day, short month name and year.
        assertEquals("31 Dec 2099", description(screen, R.id.expiry_field))
        // no canSetCredentials flag: no credentials row
        assertEquals(View.GONE, screen.findViewById<View>(R.id.credentials_center_field).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.delete_account).visibility)
    }

    @Test
    fun anExpiredPlanShowsExpiredInsteadOfTheDate() {
        val screen = openManageAccount("expired-user", "expired-pass-1")
        // The expected text is the dialog title with every "!" removed, so a title "X!" becomes
        // "X".
        val expired = screen.getString(R.string.PaidPlanExpiredDialog_Title_Text).replace("!", "")
        assertEquals(expired, description(screen, R.id.expiry_field))
    }

    /** Opens the credentials dialog: the row, then the privacy notice's agree button. */
    private fun openCredentialsDialog(screen: Activity): android.app.Dialog {
        // The row first shows a privacy notice. Its positive button posts the next dialog, so
        // idle() must run before latestDialog() returns the credentials dialog, and the username
        // field proves it is that dialog.
        screen.findViewById<View>(R.id.credentials_center_field).performClick()
        latestDialog().findViewById<View>(R.id.btn_positive).performClick()
        idle()
        val dialog = latestDialog()
        assertNotNull(dialog.findViewById(R.id.usernameEditText))
        return dialog
    }

    private fun fill(dialog: android.app.Dialog, username: String, password: String, confirm: String) {
        dialog.findViewById<EditText>(R.id.usernameEditText).setText(username)
        dialog.findViewById<EditText>(R.id.passwordEditText).setText(password)
        dialog.findViewById<EditText>(R.id.confirmPasswordEditText).setText(confirm)
        // Save is pressed with whatever the three fields hold, so a mismatched confirmation can be
        // tried as well.
        dialog.findViewById<View>(R.id.btn_save).performClick()
    }

    @Test
    fun setCredentialsRunsTheJobThenLogsInWithTheNewOnes() {
        // This account is used because the premium one shows no credentials row.
        val screen = openManageAccount("device-user", "device-pass-1")
        val dialog = openCredentialsDialog(screen)
        fill(dialog, "my-own-name", "my-own-pass-1", "my-own-pass-1")

        // the job answers 202 once (api-data.json jobPendingPolls), then the result: the app waits 3 s + 10 s
        assertTrue("no confirmation", waitFor(30000) { latestDialog().findViewById<View>(R.id.first_message) != null })
        // The new name and password must already be in the backend by the time the confirmation is
        // shown.
        val account = ApiServer.backend().account("my-own-name")
        assertNotNull(account)
        assertEquals("my-own-pass-1", account.password)

        // Confirming posts its click; after idle() the screen starts the tab bar activity again,
        // and AppState's user is now the new name.
        latestDialog().findViewById<View>(R.id.btn_positive).performClick()
        idle()
        var next: Intent? = null
        assertTrue("no new session", waitFor { startedOf(screen, null)?.also { next = it } != null })
        assertEquals(UIElements.TAB_BAR_ACTIVITY_CLASS.name, next!!.component!!.className)
        assertEquals("my-own-name", AppState.getUser().username)
    }

    @Test
    fun credentialsAreRefusedLocallyAndByTheServer() {
        val screen = openManageAccount("device-user", "device-pass-1")
        val dialog = openCredentialsDialog(screen)

        // passwords that differ never reach the server
        fill(dialog, "my-own-name", "my-own-pass-1", "my-own-pass-2")
        val password = dialog.findViewById<EditText>(R.id.passwordEditText)
        // The mismatch is reported on the password field itself, and the dialog stays open for the
        // next try.
        assertEquals(screen.getString(R.string.Common_PaswordsDoNotMatch), password.error.toString())

        // a taken name comes back from the job as a field error (error_type 3, error_code 3)
        fill(dialog, "premium-user", "my-own-pass-1", "my-own-pass-1")
        val username = dialog.findViewById<EditText>(R.id.usernameEditText)
        // The server's answer arrives only after the job is polled, hence the long wait. The
        // dialog stays open and the existing account keeps its name.
        assertTrue("no field error", waitFor(30000) { username.error != null })
        assertEquals("this username is taken", username.error.toString())
        assertTrue(dialog.isShowing)
        assertEquals("device-user", ApiServer.backend().account("device-user").username)
    }

    @Test
    fun deleteAccountAfterTwoConfirmationsGoesBackToLogin() {
        val screen = openManageAccount("premium-user", "premium-pass-1")
        screen.findViewById<View>(R.id.delete_account).performClick()
        // Each confirmation is its own AlertDialog, and the second appears only after idle() runs
        // the posted click.
        val first = latestDialog() as AlertDialog
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val second = latestDialog() as AlertDialog
        assertTrue(first !== second)
        // the first confirmation alone deletes nothing
        assertNotNull(ApiServer.backend().account("premium-user"))
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        var next: Intent? = null
        assertTrue("login not opened", waitFor { startedOf(screen, null)?.also { next = it } != null })
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK clears the task before login starts, so no earlier screen of
        // the deleted session stays on the back stack.
        assertTrue(next!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(ApiServer.backend().account("premium-user"))
        // After deletion the stored token is the empty string, not null.
        assertEquals("", AppState.getToken())
    }
}
