/*
 * Checks the FAQ list and the two legal pages opened from Settings. The FAQ client reaches its
 * host over TLS, so trustStandIn points the JVM-wide trust-store properties at stubs/api-tls.p12
 * before each test. restoreTrust then puts back whatever was set before and clears the properties
 * that were unset. Only faqShowsServerQuestionsAndAnswers starts the API server on port 443, so
 * the other FAQ test finds the host unreachable. The expected questions are read from
 * stubs/api-data.json.
 */
package com.android.vpn.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.vpn.AppTest
import com.android.vpn.R
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.views.FaqItemView
import com.google.gson.JsonParser
import java.io.File
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.api.ApiServer

/**
 * The FAQ and the legal pages from Settings. The FAQ host (https://vpnservice.example, port
 * 443) points at this machine through stubs/hosts; the stand-in listens there with its TLS key, and
 * the JVM's default trust store (which the FAQ client uses) is that key's certificate.
 */
class FaqTest : AppTest() {

    private val trustProperties = listOf("javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType")
    /**
     * Holds the earlier value of each property, or null for one that was unset, so restoreTrust
     * can undo the change exactly.
     */
    private val savedTrust = HashMap<String, String?>()

    @Before
    fun trustStandIn() {
        // The old values are saved before any property is overwritten; in the reverse order this
        // test's own values would be saved.
        trustProperties.forEach { savedTrust[it] = System.getProperty(it) }
        System.setProperty("javax.net.ssl.trustStore", File("stubs/api-tls.p12").absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "stubs-api")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    }

    @After
    fun restoreTrust() {
        // An absent property is cleared rather than set, because System.setProperty does not
        // accept a null value.
        savedTrust.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }

    private fun openSettings(): Activity {
        val main = logIn("premium-user", "premium-pass-1")
        main.findViewById<View>(R.id.settings_tab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun faqItems(page: Activity): List<FaqItemView> {
        val container = page.findViewById<ViewGroup>(R.id.container)
        // Every child is cast, so a container that holds any other kind of view fails with
        // ClassCastException.
        return (0 until container.childCount).map { container.getChildAt(it) as FaqItemView }
    }

    @Test
    fun faqShowsServerQuestionsAndAnswers() {
        // The third port, 443, is where the FAQ host is expected to answer.
        ApiServer.start(URI(apiUrl).port, 4321, 443)
        val main = openSettings()

        main.findViewById<View>(R.id.faq_field).performClick()
        val page = followStarted(main)!!.get()

        // The en array of the faq object, in file order; the list below is compared in that same
        // order, pair by pair.
        val expected = JsonParser.parseString(File("stubs/api-data.json").readText()).asJsonObject
            .getAsJsonObject("faq").getAsJsonArray("en").map { it.asJsonObject }
        // The list fills asynchronously, so the comparison waits until at least one item is
        // present.
        assertTrue(waitFor { faqItems(page).isNotEmpty() })
        assertEquals(expected.map { it["question"].asString to it["answer"].asString },
            faqItems(page).map {
                it.findViewById<TextView>(R.id.questionText).text.toString() to
                    it.findViewById<TextView>(R.id.answerText).text.toString()
            })
        assertEquals(page.getString(R.string.SettingsPage_FAQ), page.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun unreachableFaqHostShowsPreloading() {
        val main = openSettings()

        main.findViewById<View>(R.id.faq_field).performClick()
        val page = followStarted(main)!!.get()

        // With nothing listening on 443, the page keeps its preloading view and adds no items.
        assertTrue(waitFor { page.findViewById<View>(R.id.preloading).visibility == View.VISIBLE })
        assertEquals(0, faqItems(page).size)
    }

    @Test
    fun aboutOpensPrivacyAndTermsPages() {
        val main = openSettings()
        val pages = listOf(R.string.privacy_policy_url, R.string.legal_url)

        // The index doubles as the dialog row: row 0 opens the privacy policy and row 1 the legal
        // terms.
        for ((item, url) in pages.withIndex()) {
            main.findViewById<View>(R.id.about_field).performClick()
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Clicking with position, view and id goes through the list's item-click listener, the
            // same way a tap does.
            list.performItemClick(list.getChildAt(item), item, list.adapter.getItemId(item))

            val page = followStarted(main)!!.get()
            assertTrue(page is WebViewActivity)
            assertEquals(main.getString(url), shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }
}
