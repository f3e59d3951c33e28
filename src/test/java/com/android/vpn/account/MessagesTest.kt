/*
 * Tests the message centre and the message that opens by itself. Helpers read the titles of the
 * RecyclerView's attached rows. Each test logs in, opens the inbox or waits for an activity that
 * the tab bar starts, launches that intent by hand, and checks both the screen and the account's
 * opened, read and deleted message sets on the backend. A language change is handed back as an
 * activity result, which must make the inbox load again in German.
 */
package com.android.vpn.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.R
import com.android.vpn.AppState
import com.android.vpn.activities.InAppMessageActivity
import com.android.vpn.activities.select.LanguageListActivity
import com.android.vpn.models.Language
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

/** The message centre (Settings, Messages) and the message that opens by itself. */
class MessagesTest : AccountAreaTest() {

    /**
     * Only children attached to the RecyclerView are read, so rows scrolled off screen are not
     * included.
     */
    private fun rows(messages: Activity): List<View> {
        val list = messages.findViewById<RecyclerView>(R.id.list)
        // each row is a MessageListItem holding the inflated row layout, which takes the taps
        return (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(0) }
    }

    private fun titles(messages: Activity) = rows(messages).map { it.findViewById<TextView>(R.id.message_title).text.toString() }

    /**
     * first throws if no row has this title.
     */
    private fun row(messages: Activity, title: String) =
        rows(messages).first { it.findViewById<TextView>(R.id.message_title).text.toString() == title }

    /** The inbox of premium-user, once it shows what api-data.json holds for that account. */
    private fun openInbox(): Activity {
        val messages = openFromSettings(logIn("premium-user", "premium-pass-1"), R.id.messages_field).get()
        // "Old news" has expired and the offer is for the free plan only
        assertTrue("inbox not shown", waitFor { titles(messages) == listOf("Welcome", "Planned maintenance") })
        return messages
    }

    @Test
    fun inboxListsLiveMessagesAndOpensOneAsHtml() {
        val messages = openInbox()

        row(messages, "Welcome").performClick()
        // Robolectric records started activities without launching them, so the recorded intent is
        // launched by hand.
        val opened = startedOf(messages, null)!!
        val message = launch(opened).get()
        val web = message.findViewById<WebView>(R.id.web_view)
        // the ga1 body "[b]Welcome![/b] ..." is BBCode, shown as HTML
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<b>Welcome!</b> Pick a location and tap Connect."))
        // Opening the message also reports it to the server as opened; this happens later, so it
        // is awaited.
        assertTrue(waitFor { "m-welcome" in ApiServer.backend().account("premium-user").openedMessages })
    }

    @Test
    fun markAllReadReachesTheServerAndHidesTheButton() {
        val messages = openInbox()
        val markAll = messages.findViewById<View>(R.id.actionImage)
        assertEquals(View.VISIBLE, markAll.visibility)

        markAll.performClick()
        val account = ApiServer.backend().account("premium-user")
        // Both ids must reach the server as read before the button hides, and every row's
        // mark_read view is gone too.
        assertTrue(waitFor { account.readMessages == setOf("m-welcome", "m-maintenance") })
        assertTrue(waitFor { markAll.visibility == View.GONE })
        rows(messages).forEach { assertEquals(View.GONE, it.findViewById<View>(R.id.mark_read).visibility) }
    }

    @Test
    fun deletingAnOpenedMessageRemovesItFromTheInbox() {
        val messages = openInbox()
        row(messages, "Planned maintenance").performClick()
        val message = launch(startedOf(messages, null)!!).get()
        // The half-second pause lets the message screen load before its action button is used.
        waitFor(500) { false }

        // The positive answer's click is posted, so idle() runs it before the screen is expected
        // to close.
        message.findViewById<View>(R.id.actionButton).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue("message screen not closed", waitFor { message.isFinishing })
        assertTrue("m-maintenance" in ApiServer.backend().account("premium-user").deletedMessages)

        // Back in the inbox, the list must drop the deleted message and keep only Welcome.
        assertTrue(waitFor { titles(messages) == listOf("Welcome") })
    }

    @Test
    fun inAppOfferOpensByItselfWithTheWebFallbackOfThisBuild() {
        val tab = logIn("inbox-user", "inbox-pass-1")
        var intent: Intent? = null
        // The tab bar opens the offer for this account by itself; startedOf skips every other
        // started activity until it finds InAppMessageActivity.
        assertTrue("offer not opened", waitFor { startedOf(tab, InAppMessageActivity::class.java)?.also { intent = it } != null })
        val offer = launch(intent!!).get()
        waitFor(500) { false }
        val texts = visibleTexts(offer)
        assertTrue(texts.toString(), "Two years for the price of one" in texts)
        // no Play Store in this build: the buy button is the payload's fallback link
        assertFalse(texts.toString(), "Buy now" in texts)
        // The buy control is the container's second child, and its text is the fallback link's
        // label.
        val button = offer.findViewById<ViewGroup>(R.id.container).getChildAt(1) as TextView
        assertEquals("Get the offer", button.text.toString())

        button.performClick()
        val view = startedOf(offer, null)
        assertNotNull(view)
        // The started intent carries the payload's fallback link as its data.
        assertEquals("https://member.provider.example/en/checkout?offer=2yr", view!!.dataString)
        assertTrue(waitFor { "m-inapp" in ApiServer.backend().account("inbox-user").openedMessages })
    }

    @Test
    fun languageChangeFetchesTheMessagesAgainInTheNewLanguage() {
        val tab = logIn("premium-user", "premium-pass-1")
        assertTrue(waitFor { AppState.getInbox().any { it.title == "Welcome" } })
        tab.findViewById<View>(R.id.settings_tab).performClick()
        idle()
        tab.findViewById<View>(R.id.language_field).performClick()
        idle()
        val request = startedOf(tab, LanguageListActivity::class.java)!!
        val languages = launch(request).get()
        val list = languages.findViewById<RecyclerView>(R.id.list)
        // The row index equals the enum position, so the list is scrolled until the holder at that
        // position is bound.
        val german = Language.values().indexOf(Language.GERMAN)
        list.scrollToPosition(german)
        assertTrue(waitFor { list.findViewHolderForAdapterPosition(german) != null })
        // the row's label fills it and takes the tap
        (list.findViewHolderForAdapterPosition(german)!!.itemView as ViewGroup).getChildAt(0).performClick()
        assertTrue(languages.isFinishing)
        // Robolectric does not deliver results by itself, so the language screen's result code is
        // handed back to the tab bar for the request it started.
        shadowOf(tab).receiveResult(request, shadowOf(languages).resultCode, null)

        // api-data.json: the welcome message's German title
        assertTrue(waitFor { AppState.getInbox().any { it.title == "Willkommen" } })
        val messages = openFromSettings(tab, R.id.messages_field).get()
        // The German title replaces Welcome, while the maintenance message keeps its English
        // title.
        assertTrue(waitFor { titles(messages) == listOf("Willkommen", "Planned maintenance") })
    }
}
