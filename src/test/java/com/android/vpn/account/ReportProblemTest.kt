/*
 * Drives the report screen opened from the bug button of the signed-in tab screen, and checks only
 * what that screen shows: the thanks dialog and the errors on each field. openReport logs in with
 * the premium account, taps the button and launches the report activity that the tab screen
 * started, so each test begins on a fresh report screen. Each dialog is compared by identity with
 * the dialog that was latest before sending, which tells a newly shown dialog from one left over.
 */
package com.android.vpn.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.android.vpn.R
import com.android.vpn.activities.ReportProblemActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/**
 * The bug icon on the home screen, Report a problem. The report goes to Sentry (the real
 * library); no host of it is reachable from here, so what is checked is what the app shows.
 */
class ReportProblemTest : AccountAreaTest() {

    private fun openReport(): Activity {
        val tab = logIn("premium-user", "premium-pass-1")
        tab.findViewById<View>(R.id.report_bug).performClick()
        // The !! fails the test at once if tapping the button started no report screen.
        return launch(startedOf(tab, ReportProblemActivity::class.java)!!).get()
    }

    @Test
    fun brokenSiteReportIsThankedAndTheScreenCloses() {
        val screen = openReport()
        screen.findViewById<EditText>(R.id.report_url).setText("https://example.org/page")
        val before = ShadowDialog.getLatestDialog()
        screen.findViewById<View>(R.id.send_button).performClick()

        val thanks = ShadowDialog.getLatestDialog()
        // A dialog that is the same object as before would mean nothing new appeared after
        // sending.
        assertTrue(thanks !== before && thanks.isShowing)
        assertEquals("Submit success", thanks.findViewById<TextView>(R.id.titleText).text.toString())
        assertTrue(screen.findViewById<EditText>(R.id.report_url).error == null)
        // Closing the thanks dialog is what finishes the screen, so the check below depends on
        // this click.
        thanks.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun eachIssueTypeRefusesItsOwnMissingFields() {
        val screen = openReport()
        val url = screen.findViewById<EditText>(R.id.report_url)
        val description = screen.findViewById<EditText>(R.id.report_description)
        val send = screen.findViewById<View>(R.id.send_button)
        val spinner = screen.findViewById<Spinner>(R.id.report_title)
        // The hint texts of the two fields double as the error messages set on them when they are
        // left empty.
        val noUrl = screen.getString(R.string.BugPopup_UrlWatermark)
        val noDescription = screen.getString(R.string.BugPopup_DescriptionWatermark)
        val before = ShadowDialog.getLatestDialog()

        // broken website: the address only
        send.performClick()
        // No selection has been changed yet, so this send follows the broken-website rules.
        assertEquals(noUrl, url.error.toString())
        assertNull(description.error)

        // streaming location: address and description
        spinner.setSelection(1)
        // The condition never holds, so this call only lets the full 200 pass while the screen
        // reacts to the new selection.
        waitFor(200) { false }
        send.performClick()
        assertEquals(noUrl, url.error.toString())
        assertEquals(noDescription, description.error.toString())

        // bug: no address field, the description only
        spinner.setSelection(2)
        waitFor(200) { false }
        assertEquals(View.GONE, url.visibility)
        send.performClick()
        assertNull(url.error)
        assertEquals(noDescription, description.error.toString())
        // All three sends were refused, so the latest dialog is still the one from before.
        assertTrue("nothing may be sent", ShadowDialog.getLatestDialog() === before)
    }
}
