/*
 * Shows a subscription upgrade page with a monthly and a yearly offer from one billing product,
 * lets the user choose one and buy it, then passes the purchase to the server and moves on to the
 * tab bar screen. When the view is created, the fragment builds a SubscriptionUtil, and that
 * helper's connection callback requests the product details. The details listener then fills both
 * offer cards and the Buy Now text. Tapping an offer flips monthlySelected and restyles both
 * cards; Buy Now passes the chosen offer token to SubscriptionUtil, and a successful purchase goes
 * to PurchaseViewModel. The view model's result, login and error LiveData then drive a re-login, a
 * session reset or an error dialog, while the shared submittingPurchase flag marks a purchase in
 * flight.
 */
package com.android.vpn.fragments

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.ContactSupportActivity
import com.android.vpn.activities.FreeTrialActivity
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.SecondFragmentUpgradeBinding
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.UserRepository
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.viewmodels.UserViewModel
import java.util.Locale

class SecondUpgradeFragment : BaseFragment<SecondFragmentUpgradeBinding>() {

    /**
     * Billing helper created in initBillingClient and released in onDestroyView; while it is null,
     * Buy Now does nothing.
     */
    private var subscriptionUtil: SubscriptionUtil? = null
    private var purchaseViewModel: PurchaseViewModel? = null
    private var userViewModel: UserViewModel? = null
    /**
     * Set by the details listener and read by updateBuyNowButtonText and onBuyNowClicked; stays
     * null until details arrive, or if no offer matches the month id.
     */
    private var monthlyOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
    private var yearlyOfferDetails: ProductDetails.SubscriptionOfferDetails? = null
    /**
     * Despite its name, true means the yearly card (offer2) is highlighted and its offer is the
     * one bought; only onMonthlyOfferClicked sets it to false.
     */
    private var monthlySelected = true // Tracks which offer is currently selected

    @Retention(AnnotationRetention.SOURCE)
    annotation class UpgradeType

    /**
     * Receives the product details requested once the billing service connects. It looks up one
     * offer for the month id and one for the year id, shows each found price and its per-week
     * value, and hides the card of any offer that is not found.
     */
    private var itemDetailListener: SubscriptionUtil.ItemDetailListener? =
        object : SubscriptionUtil.ItemDetailListener {
            override fun onItemDetailsFetched(productDetails: ProductDetails?) {
                // Fetch subscription periods from AppState
                val monthlySubscriptionId = AppState.getSubscription().month
                val yearlySubscriptionId = AppState.getSubscription().year

                // Fetch offer details
                val monthlyOffer = purchaseViewModel?.getFirstOffer(
                    productDetails?.subscriptionOfferDetails, monthlySubscriptionId
                )
                monthlyOffer?.let { firstOffer ->
                    monthlyOfferDetails = firstOffer
                    // Uses the last pricing phase in the offer's list, the one listed after any
                    // earlier phases; for a price of "$4.99" the label becomes "$4.99", a space
                    // and the lowercased per-month text.
                    val formattedPrice = firstOffer.pricingPhases.pricingPhaseList.last()?.formattedPrice
                    val perMonthPeriod = getString(R.string.FreeTrial_PerMonth).lowercase(Locale.ROOT)
                    val totalPrice = "$formattedPrice $perMonthPeriod"

                    // Update UI for monthly offer
                    binding?.monthlyOfferPerMonth?.text = totalPrice
                    binding?.monthlyOfferPerWeek?.text = purchaseViewModel?.getPricePerWeek(requireContext(), firstOffer, false)
                    binding?.leftButtonLayout?.visibility = View.VISIBLE
                }

                val yearlyOffer = purchaseViewModel?.getFirstOffer(
                    productDetails?.subscriptionOfferDetails, yearlySubscriptionId
                )
                yearlyOffer?.let { firstOffer ->
                    yearlyOfferDetails = firstOffer
                    val formattedPrice = firstOffer.pricingPhases.pricingPhaseList.last()?.formattedPrice
                    val perYearPeriod = getString(R.string.FreeTrial_PerYear).lowercase(Locale.ROOT)
                    val totalPrice = "$formattedPrice $perYearPeriod"

                    // Update UI for yearly offer
                    binding?.yearlyOfferPerYear?.text = totalPrice
                    binding?.yearlyOfferPerWeek?.text = purchaseViewModel?.getPricePerWeek(requireContext(), firstOffer, true)
                    binding?.rightButtonLayout?.visibility = View.VISIBLE
                }

                // Update Buy Now button text based on selection
                updateBuyNowButtonText()

                // Check for missing offer details and show "N/A" if necessary
                if (productDetails?.subscriptionOfferDetails.isNullOrEmpty()) {
                    binding?.monthlyOfferPerMonth?.text = getString(R.string.UpgradePage_na)
                    binding?.yearlyOfferPerYear?.text = getString(R.string.UpgradePage_na)
                }

                // Hide buttons if no offer details available
                if (monthlyOffer == null) binding?.leftButtonLayout?.visibility = View.GONE
                if (yearlyOffer == null) binding?.rightButtonLayout?.visibility = View.GONE
            }

            // On failure the cards and labels are left as they are.
            override fun onItemDetailFetchFailed() {
            }
        }

    private fun finishActivity() {
        activity?.finish()
    }

    /**
     * Called from the buy listener; progress stays visible until onPurchaseResult or
     * onPurchaseError hides it once the view model answers.
     */
    private fun handlePurchase(purchase: Purchase) {
        submittingPurchase = true
        showProgress()
        purchaseViewModel?.submitPurchase(purchase)
        AppLogger.i(
            TAG,
            "Purchase success " + purchase.orderId
        )
    }

    /**
     * Requests a single product, the subscription id from AppState; its monthly and yearly offers
     * are picked out later by the month and year ids.
     */
    private fun loadSubscriptionDetails() {
        val productIdList = arrayListOf<String>()
        productIdList.add(AppState.getSubscription().id)
        initBillingClient(productIdList)
    }

    private fun observeLoginSuccess() {
        // Observed with the fragment as lifecycle owner, so values are delivered only while it is
        // at least started.
        userViewModel?.loginSuccess?.observe(this) { success -> navigateToTabBar(success) }
    }

    private fun observePurchaseResult() {
        purchaseViewModel?.data?.observe(this) { response -> onPurchaseResult(response) }
    }

    private fun observeRequestError() {
        purchaseViewModel?.purchaseRequestError?.observe(
            this
        ) { error: RequestError -> onPurchaseError(error) }
    }

    /**
     * CLEAR_TASK with NEW_TASK starts the tab bar in a fresh task, so this purchase screen is no
     * longer on the back stack; the success value does not change this.
     */
    private fun navigateToTabBar(success: Boolean) {
        val intent = Intent(context, UIElements.TAB_BAR_ACTIVITY_CLASS)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * When present, the second element of the result must be a Pair of two Strings; they become
     * login's second and third arguments after logout(true), and any other shape throws a
     * ClassCastException. A null second element resets the session instead.
     */
    private fun onPurchaseResult(response: Pair<*, *>) {
        hideProgress()
        if (response.second != null) {
            userViewModel?.logout(true)
            // Cleared before login so the flag no longer reports a purchase in flight while the
            // login runs.
            submittingPurchase = false
            userViewModel?.login(
                false,
                (response.second as Pair<*, *>).first as String,
                (response.second as Pair<*, *>).second as String
            )
        } else {
            logoutAndNavigateHome()
        }
    }

    private fun onPurchaseError(error: RequestError) {
        hideProgress()
        // Only an error that carries a message opens the dialog; progress is hidden either way.
        error.error?.let { showError(it) }
    }

    // Clears the cached session data, reloads the user info and then opens the tab bar screen
    private fun logoutAndNavigateHome() {
        // These are cleared before getUserInfo is called, so the request and the next screen start
        // without the old hash, cache or server list.
        AppState.getUser().hash = null
        submittingPurchase = false
        CacheModule.clearCache()
        ServersViewModel.servers.value = null
        // onResponse opens the tab bar for any wrapper it receives, without checking its content.
        UserRepository.instance().getUserInfo(object : BaseRepository.APIResponse<UserResponse> {
            override fun onResponse(responseWrapper: ResponseWrapper<UserResponse>) {
                val intent = Intent(context, UIElements.TAB_BAR_ACTIVITY_CLASS)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SecondFragmentUpgradeBinding.inflate(inflater, container, false)
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        return binding!!.root
    }

    override fun onDestroyView() {
        // Releases the details listener and the billing helper together with the view; with
        // subscriptionUtil null, later Buy Now clicks have no effect.
        itemDetailListener = null
        subscriptionUtil?.unbind()
        subscriptionUtil = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both view models are scoped to this fragment, so they survive configuration changes but
        // not the fragment itself.
        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // Starts the asynchronous billing connection; the offer cards are filled only when its
        // callback fires.
        loadSubscriptionDetails()
        setupTerms()
        observePurchaseResult()
        observeLoginSuccess()
        observeRequestError()

        binding?.offer1?.setOnClickListener { onMonthlyOfferClicked() }
        binding?.offer2?.setOnClickListener { onYearlyOfferClicked() }
        // While a card has focus it shows the selector drawable. On losing focus the current
        // choice is applied again, which restores the solid or white backgrounds that the focused
        // state replaced.
        binding?.offer1?.setOnFocusChangeListener { focusedView, hasFocus ->
            if (hasFocus) {
                focusedView.setBackgroundResource(R.drawable.selector_list_item)
            } else {
                if (monthlySelected) {
                    highlightYearlyOffer()
                } else {
                    highlightMonthlyOffer()
                }
            }
        }

        binding?.offer2?.setOnFocusChangeListener { focusedView, hasFocus ->
            if (hasFocus) {
                focusedView.setBackgroundResource(R.drawable.selector_list_item)
            } else {
                if (monthlySelected) {
                    highlightYearlyOffer()
                } else {
                    highlightMonthlyOffer()
                }
            }
        }

        binding?.buyNowButton?.text = getString(R.string.Common_BuyNow).uppercase()

        // The back button stays only when the launching intent carries fromPromo as true; a
        // missing extra counts as false.
        activity?.intent?.let {
            if (!it.getBooleanExtra("fromPromo", false)) {
                binding?.backButton?.visibility = View.GONE
            }
        }

        setListeners()

        if (BuildUtil.isTVBuild) {
            // On TV builds, D-pad focus starts on the close button.
            binding?.closeButton?.requestFocus()
        }

        // Set default selection
        monthlySelected = true
        highlightYearlyOffer()
    }

    /**
     * Tapping offer1 chooses the monthly offer, which is stored as monthlySelected = false.
     */
    private fun onMonthlyOfferClicked() {
        monthlySelected = false
        highlightMonthlyOffer()
        updateBuyNowButtonText() // Update Buy Now button based on selection
    }

    private fun onYearlyOfferClicked() {
        monthlySelected = true
        highlightYearlyOffer()
        updateBuyNowButtonText() // Update Buy Now button based on selection
    }

    /**
     * Shows the triangle and checkmark of offer1 and hides those of offer2; each visibility change
     * runs as the start action of a 200 ms animation. The method then fades offer2 to 0.2 alpha
     * and moves the border to the left button layout.
     */
    fun highlightMonthlyOffer() {
        val triangle1 = binding?.triangle1
        val triangle2 = binding?.triangle2
        val offer1 = binding?.offer1
        val offer2 = binding?.offer2
        val checkmark1 = binding?.checkmark1
        val checkmark2 = binding?.checkmark2

        // Show the triangle for the monthly offer
        triangle1?.animate()
            ?.alpha(1f)
            ?.setDuration(200)
            ?.withStartAction(Runnable { showTriangle1(triangle1) })
        triangle2?.animate()
            ?.alpha(1f)
            ?.setDuration(200)
            ?.withStartAction(Runnable { hideTriangle2(triangle2) })

        // Show the checkmark for the monthly offer
        checkmark1?.animate()
            ?.alpha(1f)
            ?.setDuration(200)
            ?.withStartAction(Runnable { showCheckmark1(checkmark1) })
        checkmark2?.animate()
            ?.alpha(1f)
            ?.setDuration(200)
            ?.withStartAction(Runnable { hideCheckmark2(checkmark2) })

        // Adjust colors and backgrounds
        offer1?.alpha = 1f
        offer2?.alpha = 0.2f
        // A focused offer1 keeps the selector drawable instead of the solid accent color, so its
        // focus stays visible.
        if (offer1?.isFocused ?: false) {
            offer1?.setBackgroundResource(R.drawable.selector_list_item)
        } else {
            offer1?.setBackgroundColor(Color.parseColor("#2AA9E0"))
        }
        offer2?.setBackgroundColor(Color.WHITE)

        // Update button backgrounds and styles
        binding?.leftButtonLayout?.setBackgroundResource(R.drawable.shape_rectangle_border)
        binding?.rightButtonLayout?.setBackgroundResource(0)
    }

    /**
     * Mirrors highlightMonthlyOffer for offer2: its marks are shown, offer1 fades to 0.2 alpha,
     * and the border moves to the right button layout.
     */
    fun highlightYearlyOffer() {
        val triangle1 = binding?.triangle1
        val triangle2 = binding?.triangle2
        val offer2 = binding?.offer2
        val offer1 = binding?.offer1
        val checkmark2 = binding?.checkmark2
        val checkmark1 = binding?.checkmark1

        // Show the triangle for the yearly offer
        triangle2?.animate()?.alpha(1f)?.setDuration(200)?.withStartAction { showTriangle2(triangle2) }
        triangle1?.animate()?.alpha(1f)?.setDuration(200)?.withStartAction { hideTriangle1(triangle1) }

        // Show the checkmark for the yearly offer
        checkmark2?.animate()?.alpha(1f)?.setDuration(200)?.withStartAction { showCheckmark2(checkmark2) }
        checkmark1?.animate()?.alpha(1f)?.setDuration(200)?.withStartAction { hideCheckmark1(checkmark1) }

        // Adjust colors and backgrounds
        offer2?.alpha = 1f
        offer1?.alpha = 0.2f
        if (offer2?.isFocused ?: false) {
            offer2?.setBackgroundResource(R.drawable.selector_list_item)
        } else {
            offer2?.setBackgroundColor(Color.parseColor("#2AA9E0"))
        }
        offer1?.setBackgroundColor(Color.WHITE)

        // Update button backgrounds and styles
        binding?.leftButtonLayout?.setBackgroundResource(0)
        binding?.rightButtonLayout?.setBackgroundResource(R.drawable.shape_rectangle_border)
    }

    /**
     * These helpers are the start actions of the highlight animations; INVISIBLE keeps each view's
     * space in the layout, so the cards do not shift.
     */
    private fun showTriangle1(triangle: View) {
        triangle.visibility = View.VISIBLE
    }

    private fun hideTriangle1(triangle: View) {
        triangle.visibility = View.INVISIBLE
    }

    private fun showTriangle2(triangle: View) {
        triangle.visibility = View.VISIBLE
    }

    private fun hideTriangle2(triangle: View) {
        triangle.visibility = View.INVISIBLE
    }

    private fun showCheckmark1(checkmark: ImageView) {
        checkmark.visibility = View.VISIBLE
    }

    private fun hideCheckmark1(checkmark: ImageView) {
        checkmark.visibility = View.INVISIBLE
    }

    private fun showCheckmark2(checkmark: ImageView) {
        checkmark.visibility = View.VISIBLE
    }

    private fun hideCheckmark2(checkmark: ImageView) {
        checkmark.visibility = View.INVISIBLE
    }

    /**
     * Picks the offer of the highlighted card and asks for its free-trial days, using 0 when the
     * offer or the view model is missing. For 7 days the button shows the trial string formatted
     * with "7" in upper case; otherwise it shows the upper-cased Common_BuyNow text.
     */
    fun updateBuyNowButtonText() {
        val offerDetails = if (monthlySelected) yearlyOfferDetails else monthlyOfferDetails
        val freeTrialDays = if (offerDetails != null) purchaseViewModel?.getFreeTrialPeriod(offerDetails) ?: 0 else 0

        if (freeTrialDays > 0) {
            binding?.buyNowButton?.text = getString(R.string.FreeTrial_TryXDaysFreeTrial, freeTrialDays.toString()).uppercase()
        } else {
            binding?.buyNowButton?.text = getString(R.string.Common_BuyNow).uppercase()
        }
    }

    /**
     * LinkMovementMethod lets the clickable spans receive taps; makeLinks pairs each title, as it
     * appears in the formatted terms text, with the handler that opens its page.
     */
    private fun setupTerms() {
        binding?.termsTextView?.movementMethod = LinkMovementMethod.getInstance()
        binding?.termsTextView?.text = getString(R.string.Intro_Terms, getString(R.string.SettingsPage_TermsOfService), getString(R.string.Settings_PrivacyPolicyTitle))
        binding?.termsTextView?.makeLinks(
            getString(R.string.SettingsPage_TermsOfService) to View.OnClickListener { openTermsOfService() },
            getString(R.string.Settings_PrivacyPolicyTitle) to View.OnClickListener { openPrivacyPolicy() }
        )
    }

    private fun openTermsOfService() {
        startActivity(
            WebViewActivity.buildIntent(
                requireContext(),
                getString(R.string.legal_url),
                getString(R.string.SettingsPage_TermsOfService)
            )
        )
    }

    private fun openPrivacyPolicy() {
        startActivity(
            WebViewActivity.buildIntent(
                requireContext(),
                getString(R.string.privacy_policy_url),
                getString(R.string.Settings_PrivacyPolicyTitle)
            )
        )
    }

    /**
     * Called from onViewCreated after the back button's visibility has been set.
     */
    fun setListeners() {
        binding?.buyNowButton?.setOnClickListener { onBuyNowClicked() }
        binding?.closeButton?.setOnClickListener { onCloseClicked() }
        binding?.backButton?.setOnClickListener { onBackClicked() }
    }

    private fun onBuyNowClicked() {
        // monthlySelected being true buys the yearly offer; if details have not arrived yet, the
        // token is null and is still passed to buyItem.
        val selectedOfferToken = if (monthlySelected) {
            yearlyOfferDetails?.offerToken
        } else {
            monthlyOfferDetails?.offerToken
        }

        subscriptionUtil?.let {
            it.buyItem(
                requireActivity(),
                AppState.getSubscription().id,
                selectedOfferToken,
                object : SubscriptionUtil.BuyListener {
                    override fun onPurchaseSuccess(purchase: Purchase) {
                        handlePurchase(purchase)
                    }

                    // A failed purchase is only logged; the page stays as it is and no dialog is
                    // shown.
                    override fun onPurchaseFail() {
                        AppLogger.i(TAG, "Purchase failed in onActivityResult")
                    }
                })
        }
    }

    private fun onCloseClicked() {
        // Sets the shared close value of FreeTrialActivity before finishing, which the back button
        // does not do.
        FreeTrialActivity.Companion.close.value = true
        finishActivity()
    }

    private fun onBackClicked() {
        finishActivity()
    }

    /**
     * Product details are requested only inside onServiceConnected, once the helper has connected;
     * if onNotSupported fires instead, nothing is requested and the cards are never filled.
     */
    fun initBillingClient(productIdList: ArrayList<String>) {
        subscriptionUtil =
            SubscriptionUtil(object : SubscriptionUtil.BillingServiceListener {
                override fun onServiceConnected() {
                    subscriptionUtil?.getItemDetails(itemDetailListener, productIdList)
                }

                override fun onNotSupported() {
                }
            })
    }

    /**
     * Resets the shared submittingPurchase flag and, only while the fragment is attached to an
     * activity, shows a cancelable dialog offering Contact Support or Cancel.
     */
    override fun showError(msg: String, showQuit: Boolean) {
        submittingPurchase = false
        activity?.let {
            AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(
                    getString(R.string.ContactSupportPage_Title)
                ) { dialog: DialogInterface, _: Int ->
                    onContactSupportClicked(dialog)
                }
                .setNegativeButton(
                    getString(R.string.Common_Cancel)
                ) { dialog: DialogInterface, _: Int -> onCancelClicked(dialog) }
                .show()
        }
    }

    private fun onContactSupportClicked(dialog: DialogInterface) {
        dialog.dismiss()
        val jobId = purchaseViewModel?.currentJobId ?: ""
        // An empty job id sends an empty message; for id 42 the message is "Job ID 42".
        val message = if (TextUtils.isEmpty(jobId)) "" else "Job ID $jobId"
        startActivity(ContactSupportActivity.buildIntent(requireActivity(), message))
    }

    private fun onCancelClicked(dialog: DialogInterface) {
        dialog.dismiss()
    }

    companion object {
        private const val TAG = "SecondUpgradeFragment"
        const val FREE_RENEWAL = 0
        const val ACCOUNT_UPGRADE = 1
        /**
         * Kept in the companion object, so every instance of this fragment shares it;
         * handlePurchase sets it to true, and the purchase result path or showError sets it back
         * to false.
         */
        var submittingPurchase = false
    }
}
