/*
 * Checks the walkthrough shown when there is no session, and the links under it. The pager's pages
 * are built through its adapter and matched against resource strings looked up by name. The
 * sign-up button must open WebViewActivity on the localized register address, and the two
 * clickable spans in the terms text must open the legal and privacy pages.
 */
package com.android.vpn.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.vpn.AppTest
import com.android.vpn.R
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.fragments.WalkthroughFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The onboarding walkthrough and its sign-up and legal links. */
class OnboardingTest : AppTest() {

    @Test
    fun walkthroughShowsFourPagesInOrderWithIndicator() {
        val login = launchApp().get()
        val pager = login.findViewById<ViewPager>(R.id.tutorialViewPager)

        assertEquals(4, pager.adapter!!.count)
        for (page in 0 until 4) {
            // instantiateItem builds or returns each page's fragment without swiping, so every
            // page can be checked.
            val fragment = pager.adapter!!.instantiateItem(pager, page) as WalkthroughFragment
            val view = fragment.requireView()
            // Pages are counted from zero but the resources from one, so page 0 reads
            // IntroPage_Title_1 and IntroPage_Text_1.
            val title = login.resources.getIdentifier("IntroPage_Title_${page + 1}", "string", login.packageName)
            val text = login.resources.getIdentifier("IntroPage_Text_${page + 1}", "string", login.packageName)
            assertEquals(login.getString(title), view.findViewById<TextView>(R.id.title_text_view).text.toString())
            assertEquals(login.getString(text), view.findViewById<TextView>(R.id.description_text_view).text.toString())
        }
        // the indicator is bound to the pager: an unbound one has no dots and no width
        assertTrue(login.findViewById<View>(R.id.pagerIndicator).width > 0)
    }

    @Test
    fun signUpOpensRegisterPageInLanguage() {
        val login = launchApp().get()

        login.findViewById<View>(R.id.freeTrialButton).performClick()

        val intent = startedBy(login)!!
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        // The register_url format takes the language code; the expected page is the English one.
        val url = login.getString(R.string.register_url, "en")
        assertEquals(url, intent.getStringExtra(WebViewActivity.EXTRA_URL))
        assertEquals(login.getString(R.string.SignUp), intent.getStringExtra(WebViewActivity.EXTRA_TITLE))
        // Following the intent checks that the page actually loads the address, not only that it
        // receives it as an extra.
        val page = followStarted(login)!!.get()
        val webView = page.findViewById<WebView>(R.id.web_view)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun termsLinksOpenLegalPages() {
        val login = launchApp().get()
        val terms = login.findViewById<TextView>(R.id.termsTextView)
        val spans = (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java)
        assertEquals(2, spans.size)

        // zip pairs the first span with the legal page and the second span with the privacy
        // policy.
        for ((span, url) in spans.zip(listOf(R.string.legal_url, R.string.privacy_policy_url))) {
            span.onClick(terms)
            // nextStartedActivity removes the intent it returns, so the second pass sees only the
            // second span's start.
            val intent = shadowOf(login).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            assertEquals(login.getString(url), intent.getStringExtra(WebViewActivity.EXTRA_URL))
        }
    }
}
