/*
 * Sets up the login screen: it loads cached endpoints, resets the HTTP client, and may move a
 * saved combo API URL to the front of the alternative endpoint list. With a stored token it goes
 * straight to the tab-bar activity; otherwise it shows the login fragment. A warning tooltip is
 * shown or cleared from connectivity and API LiveData shared through ConnectionViewModel and
 * BaseViewModel, and again on resume and on back-stack changes. The companion helpers take the
 * activity as a parameter and serve as those observers' callbacks.
 */
package com.android.vpn.activities

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.constants.ApiConstants
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.ActivityLoginBinding
import com.android.vpn.errors.RequestError
import com.android.vpn.fragments.LoginFragment
import com.android.vpn.models.Language
import com.android.vpn.onlineCheck.EndpointAndConnectivityData
import com.android.vpn.onlineCheck.EndpointsManager
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.ConnectionViewModel
import com.android.vpn.views.tooltip.Tooltip
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    /**
     * Holds at most one tooltip, because showWarningTooltip dismisses the current one before
     * replacing it.
     */
    private var tooltip: Tooltip? = null
    /**
     * Kept in a field so adjustRootHeight can remove this exact listener instance after the first
     * layout pass.
     */
    private var globalLayoutListener: OnGlobalLayoutListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)

        // Load saved endpoints from cache
        EndpointsManager.instance.loadEndpointsFromCache()
        RetrofitServiceFactory.instance().resetHttpClient()

        if (DataUtil.shouldRefreshEndpoints()) {
            val comboAPI = DataUtil.getComboAPI()
            // Removing before inserting at index 0 keeps the URL listed once and first. For
            // example, [A, B, C] with combo B becomes [B, A, C], and an unlisted URL makes the
            // list one longer.
            if (comboAPI != null && Patterns.WEB_URL.matcher(comboAPI).matches()) {
                ApiConstants.ALTERNATIVE_ENDPOINTS_LIST.remove(comboAPI)
                ApiConstants.ALTERNATIVE_ENDPOINTS_LIST.add(0, comboAPI)
            }
            // Resolved URLs and IPs are cleared only when a refresh is due.
            EndpointAndConnectivityData.instance.endpointsUrls.clear()
            EndpointAndConnectivityData.instance.endpointsUrlIps.clear()
        }
        val viewTreeObserver = binding?.rootView?.viewTreeObserver
        // Fires on every global layout until adjustRootHeight unregisters it, so the root's
        // minimum height comes from the first measured height.
        globalLayoutListener = OnGlobalLayoutListener { adjustRootHeight(this@LoginActivity) }

        globalLayoutListener?.let {
            viewTreeObserver?.addOnGlobalLayoutListener(it)
        }
        // Checking for a null savedInstanceState shows the intent message only on first creation,
        // not when the activity is recreated.
        if (savedInstanceState == null && intent.hasExtra(INITIAL_MESSAGE)) {
            val initialMessage = intent.getStringExtra(INITIAL_MESSAGE)
            initialMessage?.let { showError(it) }
        }
        supportFragmentManager.addOnBackStackChangedListener { onBackStackChanged(this@LoginActivity) }
        if (BuildUtil.isTVBuild) {
            binding?.rl?.setPadding(0, 0, 0, 0)
        }
        // With a non-empty token, finish() is called, but the rest of onCreate still runs and
        // registers observers.
        if (AppState.getToken().isNotEmpty()) {
            navigateToMainActivity()
        } else {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.login_container, UIElements.loginFragment)
            fragmentTransaction.commitAllowingStateLoss()
        }
        // connected is read from the class, not an instance, so it is shared state observed for
        // this activity's lifecycle.
        ConnectionViewModel.connected.observe(this) { connected -> onConnectionChanged(this, connected) }

        ViewModelProviders.of(this).get(ConnectionViewModel::class.java).checkConnection()
        observeViewModel()

        // The "fa" locale is switched to English
        val currentLocale = AppState.getLocale().toString()
        // Replacing "fa" with English and saving it means later getLocale calls no longer match
        // this check.
        if (currentLocale == "fa") {
            val selectedLanguage: Language = Language.ENGLISH
            AppUtil.changeLocale(selectedLanguage.locale, resources)
            AppState.save(selectedLanguage)
        }
    }

    private fun dismissTooltip() {
        if (tooltip != null) tooltip!!.dismiss()
    }

    private fun observeViewModel() {
        BaseViewModel.noNetworkError.observe(this) { aBoolean -> showNoNetworkError(this@LoginActivity, aBoolean) }
        BaseViewModel.unknownError.observe(this) { requestError -> showUnknownError(this@LoginActivity, requestError) }
        BaseViewModel.apiError.observe(this) { aBoolean -> showApiError(this@LoginActivity, aBoolean) }
        BaseViewModel.apiSuccess.observe(this) { aBoolean -> onApiSuccess(this@LoginActivity, aBoolean) }
    }

    override fun onPause() {
        dismissTooltip()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the saved language on every resume, then refreshes the tooltip from current
        // connectivity.
        val locale = AppState.getLanguage().locale
        AppUtil.changeLocale(locale, resources)
        updateConnectionStatus(AutoConnectUtil.connectionAvailable())
    }

    fun updateConnectionStatus(networkAvailable: Boolean) {
        if (networkAvailable) {
            dismissTooltip()
        } else {
            showWarningTooltip(R.string.Message_CheckNetwork)
        }
    }

    private fun showWarningTooltip(@StringRes message: Int) {
        val errorMessage = getString(message)
        AppLogger.w("Warning tooltip", errorMessage)
        dismissTooltip()
        // Neither inside nor outside touches dismiss it, and it is neither modal nor focusable, so
        // it stays above anchorView until dismissTooltip runs.
        tooltip = Tooltip.Builder(this, R.layout.view_warning, R.id.titleView)
            .anchorView(binding!!.anchorView)
            .text(message)
            .gravity(Gravity.TOP)
            .dismissOnOutsideTouch(false)
            .dismissOnInsideTouch(false)
            .modal(false)
            .focusable(false)
            .build()
        tooltip?.show()
    }

    fun navigateToMainActivity() {
        // finish() removes this activity so back does not return to the login screen.
        startActivity(Intent(this, UIElements.TAB_BAR_ACTIVITY_CLASS))
        finish()
    }

    fun showLogin() {
        dismissTooltip()
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.login_container, LoginFragment())
            // Adding to the back stack lets back return to the previous fragment, and popping to
            // zero entries re-checks the network tooltip.
            addToBackStack(null)
        }.commit()
    }

    companion object {

        const val INITIAL_MESSAGE = "Initial message"
        @JvmStatic
        private fun showNoNetworkError(activity: LoginActivity, aBoolean: Boolean) {
            activity.hideProgress()
            BaseViewModel.hideProgress.value = true
            activity.showError(activity.getString(R.string.NoInternetConnectionWarning_Text))
        }

        @JvmStatic
        private fun showUnknownError(activity: LoginActivity, requestError: RequestError) {
            // Does nothing when the error text is null, so progress stays visible in that case.
            requestError.error?.let {
                activity.hideProgress()
                BaseViewModel.hideProgress.value = true
                activity.showError(it)
            }
        }

        @JvmStatic
        private fun showApiError(activity: LoginActivity, aBoolean: Boolean) {
            // Waits 200 ms on the main thread inside lifecycleScope, so the tooltip is never shown
            // after the activity is destroyed.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                delay(200)
                activity.hideProgress()
                BaseViewModel.hideProgress.value = true
                activity.showWarningTooltip(R.string.APIError_NotAvailable)
            }

        }

        @JvmStatic
        private fun onApiSuccess(activity: LoginActivity, aBoolean: Boolean) {
            activity.dismissTooltip()
        }

        @JvmStatic
        private fun adjustRootHeight(activity: LoginActivity) {
            val viewTreeObserver = activity.binding?.rootView?.viewTreeObserver
            activity.binding?.rootView?.minimumHeight =
                activity.binding?.rootView?.height ?: 0
            viewTreeObserver?.removeOnGlobalLayoutListener(activity.globalLayoutListener)
        }

        @JvmStatic
        private fun onBackStackChanged(activity: LoginActivity) {
            // Zero entries means only the initially added fragment remains, so the connection
            // warning is recomputed.
            if (activity.supportFragmentManager.backStackEntryCount <= 0) {
                activity.updateConnectionStatus(AutoConnectUtil.connectionAvailable())
            }
        }

        @JvmStatic
        private fun onConnectionChanged(activity: LoginActivity, connected: Boolean) {
            activity.updateConnectionStatus(connected)
        }
    }
}
