/*
 * Shows web content inside a fragment: either the URL passed in its arguments or the bundled
 * licenses text rendered as HTML. getInstance stores the URL under EXTRA_URL, and onViewCreated
 * calls configureWebView. That method applies the WebView settings, attaches a chrome client that
 * drives the progress bar and a view client that switches between the preloading, error and web
 * views, then loads the content and hooks the back key. The lifecycle overrides pause, resume and
 * destroy the WebView along with the fragment, and subclasses can intercept navigation through
 * overrideUrlLoading.
 */
package com.android.vpn.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.android.vpn.R
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.databinding.ActionBarBinding
import com.android.vpn.databinding.FragmentWebViewBinding
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.BaseWebViewClient
import com.android.vpn.utils.BuildUtil

open class BaseWebViewFragment : BaseFragment<FragmentWebViewBinding>() {

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        /**
         * Always creates a plain BaseWebViewFragment, never a subclass; the URL is only read
         * later, when configureWebView runs during onViewCreated.
         */
        fun getInstance(url: String): Fragment {
            val bundle = Bundle()
            bundle.putString(EXTRA_URL, url)
            val fragment: Fragment = BaseWebViewFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The view argument is ignored; pressing the action bar back button always goes to the
         * first tab rather than back in WebView history.
         */
        private fun onBackClicked(fragment: BaseWebViewFragment, v: View?) {
            fragment.selectFirstTab()
        }

        // Consumes the back key release while the focused web view has history.
        private fun handleBackKey(fragment: BaseWebViewFragment, v: View, keyCode: Int,
                                  event: KeyEvent): Boolean {
            // Only the key release navigates, so one press moves back one page; every other key
            // and action returns false and reaches other handlers.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (fragment.binding?.webView?.isFocused == true &&
                        fragment.binding?.webView?.canGoBack() == true) {
                    fragment.binding?.webView?.goBack()
                    return true
                }
            }
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWebViewBinding.inflate(inflater, container, false)
        // The action bar is bound from the same root, so the web view layout must contain the
        // action bar views.
        actionBar = ActionBarBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onDestroyView() {
        // The progress callback is detached before destroy, so it cannot update the progress bar
        // once teardown begins.
        binding?.webView?.webChromeClient = null
        binding?.webView?.destroy()
        super.onDestroyView()
    }

    override fun onPause() {
        binding?.webView?.onPause()
        // pauseTimers is process-wide and pauses JavaScript timers for every WebView, which is why
        // onResume must call resumeTimers.
        binding?.webView?.pauseTimers()
        binding?.webView?.clearFocus()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding?.webView?.resumeTimers()
        binding?.webView?.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureWebView()
        updateUI()

        // The second action bar row is hidden on TV builds and whenever the host is not a
        // TabBarActivity.
        if (activity !is TabBarActivity || BuildUtil.isTVBuild) {
            actionBar?.let { it.layout2?.visibility = View.GONE }
        }

        actionBar?.backButton?.setOnClickListener { v: View? -> onBackClicked(this, v) }

        if (BuildUtil.isTVBuild) {
            binding?.loadingMsg?.setTextColor(ContextCompat.getColor(requireContext(),
                    R.color.blue_dark))
        }

        // Marks the activity result as cancelled by default; it stays cancelled unless setResult
        // is called again with another code.
        setResult(Activity.RESULT_CANCELED)
    }

    fun loadUrl(url: String) {
        binding?.webView?.loadUrl(url)
    }

    fun reload() {
        // Wipes cache, SSL choices, form data and history before reloading, so after a reload the
        // back key has no earlier pages to return to.
        binding?.webView?.clearCache(true)
        binding?.webView?.clearSslPreferences()
        binding?.webView?.clearMatches()
        binding?.webView?.clearFormData()
        binding?.webView?.clearHistory()
        binding?.webView?.clearDisappearingChildren()
        binding?.webView?.reload()
    }

    fun setResult(resultCode: Int) {
        activity?.setResult(resultCode)
    }

    fun configureWebView() {
        binding?.webView?.settings?.javaScriptEnabled = true
        binding?.webView?.settings?.builtInZoomControls = true
        binding?.webView?.settings?.displayZoomControls = false
        binding?.webView?.settings?.setSupportZoom(true)
        binding?.webView?.settings?.loadWithOverviewMode = true
        // Pages are always fetched from the network and form input is not stored.
        binding?.webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        binding?.webView?.settings?.saveFormData = false

        // Compatibility mode lets the WebView load some insecure subresources on secure pages
        // instead of blocking all of them.
        binding?.webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        binding?.webView?.isVerticalScrollBarEnabled = true
        binding?.webView?.isHorizontalScrollBarEnabled = true
        binding?.webView?.settings?.domStorageEnabled = true

        binding?.webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The progress value runs from 0 to 100 and maps directly onto the progress bar.
                binding?.pageLoadProgressBar?.progress = newProgress
            }
        }

        binding?.webView?.webViewClient = object : BaseWebViewClient() {
            // On TV the check page never shows the error view.
            fun shouldShowError(): Boolean {
                return if (BuildUtil.isTVBuild && requireArguments().getString(EXTRA_URL)
                        .equals(getString(R.string.check_url))) false else isLoadError()
            }

            override fun onLoadResource(view: WebView, resurl: String) {
                super.onLoadResource(view, resurl)
                // When both checks return true, onPageFinished is called again so the error view
                // replaces the page while resources are still loading.
                if (shouldShowError() && isFinished()) {
                    onPageFinished(view, resurl)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                binding?.preloading?.visibility = View.GONE

                if (!shouldShowError()) {
                    binding?.errorMessage?.visibility = View.GONE
                    binding?.webView?.visibility = View.VISIBLE
                } else {
                    binding?.webView?.visibility = View.GONE
                    binding?.errorMessage?.visibility = View.VISIBLE
                }

                super.onPageFinished(view, url)
            }

            // super is not called; this only swaps the visible views to the preloading state until
            // onPageFinished decides between page and error.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                binding?.webView?.visibility = View.GONE
                binding?.errorMessage?.visibility = View.GONE
                binding?.preloading?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The subclass hook runs first, and returning true stops the WebView from loading
                // that URL.
                if (overrideUrlLoading(url)) return true
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        // Without arguments or an EXTRA_URL entry, nothing is loaded and the preloading view stays
        // visible.
        if (arguments != null && requireArguments().containsKey(EXTRA_URL)) {
            when {
                // If the argument equals the licenses string, the licenses.txt asset is shown as
                // inline HTML, and a missing asset loads an empty page.
                requireArguments().getString(EXTRA_URL).equals(getString(R.string.Common_Licenses))
                -> {
                    val content = AppUtil.readFromAssets(requireContext(), "licenses.txt")
                            ?: ""
                    binding?.webView?.loadData(content, "text/html", "UTF-8")
                }
                else -> binding?.webView?.loadUrl(requireArguments().getString(EXTRA_URL) ?:
                "")
            }
        }

        // Installed after loading; handleBackKey needs the fragment to reach its binding.
        binding?.webView?.setOnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
            handleBackKey(this, v, keyCode,
                    event)
        }
    }

    override fun updateUI() {
        // Every instance sets the same title, and subclasses may override this to change it.
        actionBar?.title?.setText(R.string.Action_Upgrade)
    }

    /**
     * Does nothing when the host activity is not a TabBarActivity.
     */
    private fun selectFirstTab() {
        (activity as? TabBarActivity)?.selectTab(0)
    }

    /**
     * The default allows every navigation.
     */
    open fun overrideUrlLoading(url: String): Boolean {
        return false
    }
}
