/*
 * Picks one of three fragments from intent extras and shows it in a single content container,
 * under a title taken from the same intent. The companion builders write the extras, and onCreate
 * reads only the title. onPostCreate reads the flags or URL to pick the fragment. The IP-check
 * flag wins over the FAQ flag, and the FAQ flag wins over the URL.
 */
package com.android.vpn.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.android.vpn.R
import com.android.vpn.fragments.BaseWebViewFragment
import com.android.vpn.fragments.FaqFragment
import com.android.vpn.fragments.IPCheckFragment
import com.android.vpn.databinding.ActivityWebViewBinding

class WebViewActivity : BaseActivity<ActivityWebViewBinding>() {

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * The URL is only used when neither the FAQ nor the IP-check flag is set on the intent.
         */
        fun buildIntent(context: Context, url: String, title: String) =
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
            }

        fun faqIntent(context: Context, title: String) =
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                // This key is a bare literal and must match the string that onPostCreate reads
                // exactly.
                putExtra("EXTRA_FAQ", true)
            }

        fun ipCheckIntent(context: Context, title: String) =
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra("EXTRA_IP_CHECK", true)
            }
    }

    private fun setActionBarTitle(title: String?) {
        actionBar?.title?.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // The non-null assertion holds because binding was assigned two lines above.
        bindViews(binding!!.root)
        setActionBarTitle(intent.getStringExtra(EXTRA_TITLE))
        actionBar?.backButton?.setOnClickListener { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar home item closes the screen the same way as the custom back button.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // An intent carrying both flags opens IPCheckFragment. An intent with neither flag and no
        // URL passes an empty string to BaseWebViewFragment.getInstance.
        val fragment: Fragment = when {
            intent.getBooleanExtra("EXTRA_IP_CHECK", false) -> IPCheckFragment()
            intent.getBooleanExtra("EXTRA_FAQ", false) -> FaqFragment()
            else -> BaseWebViewFragment.getInstance(intent.getStringExtra(EXTRA_URL) ?: "")
        }
        // Using replace means a re-run of onPostCreate swaps the fragment instead of stacking a
        // second one. commitAllowingStateLoss avoids the exception that commit throws after state
        // has been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.content_container, fragment)
                .commitAllowingStateLoss()
    }
}
