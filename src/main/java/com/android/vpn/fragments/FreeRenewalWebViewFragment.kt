/*
 * Shows a renewal web page inside the base web view and watches its navigation for two known
 * redirect URLs. newInstance stores the page URL and both redirect URLs in the fragment's
 * arguments, and onViewCreated reads them back and starts loading the page. When navigation
 * reaches the success URL, the result is set to OK, a success notice is shown and the host
 * activity finishes. The fail URL sets result 1 and finishes the activity.
 */
package com.android.vpn.fragments

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.LogUtil

class FreeRenewalWebViewFragment : BaseWebViewFragment() {
    private var successRedirectUrl: String? = null
    private var failRedirectUrl: String? = null

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A missing page URL argument becomes an empty string and is still passed to loadUrl.
        val url = arguments?.getString("EXTRA_URL") ?: ""
        loadUrl(url)
        successRedirectUrl = arguments?.getString(successUrlKey)
        failRedirectUrl = arguments?.getString(failUrlKey)
    }

    /**
     * Matches only on exact string equality, so a redirect that differs by query string or
     * trailing slash is not caught. A missing redirect argument stays null and never equals a real
     * URL. Returns true only for the two redirect cases.
     */
    override fun overrideUrlLoading(url: String): Boolean {
        LogUtil.d("Redirect $url")
        when {
            TextUtils.equals(url, successRedirectUrl) -> {
                setResult(Activity.RESULT_OK)
                DataUtil.showSuccessNotice(true)
                activity?.finish()
                return true
            }

            TextUtils.equals(url, failRedirectUrl) -> {
                setResult(1)
                activity?.finish()
                return true
            }
        }
        return false
    }
    companion object {
        const val successUrlKey = "EXTRA_SUCCESS_URL"
        const val failUrlKey = "EXTRA_FAIL_URL"
        /**
         * The bundle keys must match the ones read in onViewCreated, or the fragment loads an
         * empty URL and never matches a redirect.
         */
        fun newInstance(
                freeRenewalUrl: String,
                freeRenewalSuccessRedirectUrl: String,
                freeRenewalFailRedirectUrl: String
        ): FreeRenewalWebViewFragment {
            val args = Bundle()
            args.putString("EXTRA_URL", freeRenewalUrl)
            args.putString(successUrlKey, freeRenewalSuccessRedirectUrl)
            args.putString(failUrlKey, freeRenewalFailRedirectUrl)
            val fragment = FreeRenewalWebViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
