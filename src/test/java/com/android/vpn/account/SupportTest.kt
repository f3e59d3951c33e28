/*
 * Opens Contact support from the signed-in settings and checks the ticket that the API server
 * records. openSupport waits until the address field holds the account's address loaded from the
 * server, so each test starts only after that request has been answered. The sending test confirms
 * the attach-logs dialog and then reads the tickets stored by ApiServer.backend(). The refusal
 * test clears the address first and expects neither a dialog nor a ticket.
 */
package com.android.vpn.account

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.android.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiServer

/** Settings, Contact support: the account's address filled in, a ticket sent. */
class SupportTest : AccountAreaTest() {

    private fun openSupport(): Activity {
        // .get() takes the activity that openFromSettings launched after tapping the Contact
        // support row.
        val screen = openFromSettings(logIn("premium-user", "premium-pass-1"), R.id.contact_support_field).get()
        val email = screen.findViewById<EditText>(R.id.user_email)
        // api-data.json: premium-user's address, from GET /v1/user/email
        assertTrue("address not filled in", waitFor { email.text.toString() == "premium@example.org" })
        return screen
    }

    @Test
    fun ticketIsSentWithTheAccountsAddressAndTheScreenCloses() {
        val screen = openSupport()
        screen.findViewById<EditText>(R.id.report_title).setText("Cannot connect")
        screen.findViewById<EditText>(R.id.report_description).setText("It stays at connecting.")
        screen.findViewById<View>(R.id.send_button).performClick()
        // the "logs will be attached" confirmation
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue("screen not closed", waitFor { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // single() also fails the test if the confirmation led to no ticket or to more than one.
        val ticket = ApiServer.backend().tickets().single()
        assertEquals("premium@example.org", ticket.get("email").asString)
        assertEquals("Cannot connect", ticket.get("title").asString)
        assertEquals("It stays at connecting.", ticket.get("message").asString)
        // The role comes from the signed-in account, not from any field on the screen.
        assertEquals("premium", ticket.get("roleName").asString)
    }

    @Test
    fun anEmptyFieldIsRefusedBeforeAnythingIsSent() {
        val screen = openSupport()
        val email = screen.findViewById<EditText>(R.id.user_email)
        // openSupport already waited for the address to arrive, so clearing it here is not undone
        // by that load.
        email.setText("")
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<EditText>(R.id.report_title).setText("Cannot connect")
        screen.findViewById<EditText>(R.id.report_description).setText("It stays at connecting.")
        screen.findViewById<View>(R.id.send_button).performClick()
        // The condition never holds, so this only gives the send the full 300 to show a dialog
        // before the checks.
        waitFor(300) { false }

        assertEquals(screen.getString(R.string.ContactSupportPage_ValidationNoEmail), email.error.toString())
        assertTrue("a confirmation was shown", ShadowDialog.getLatestDialog() === before)
        // The refusal must happen before any request reaches the server.
        assertTrue(ApiServer.backend().tickets().isEmpty())
    }
}
