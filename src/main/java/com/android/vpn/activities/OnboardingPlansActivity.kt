/*
 * Shows an onboarding screen where the user picks a yearly, monthly or free plan, then buys a
 * subscription, starts a free trial or restores an earlier purchase. Once checkout data arrives,
 * SubscriptionUtil supplies the offers, which fill in prices and trial-day labels and hide any
 * plan that has no offer. Results come back through LiveData on UserViewModel and
 * PurchaseViewModel and run a chain from job id to job status to login to the main screen.
 * freeTrialStatus gates each step of that chain: PAUSED parks the step in pendingAction, CANCELED
 * deletes the job or logs out, and STARTED lets it proceed. If the progress dialog is dismissed
 * while a trial is STARTED, a cancel dialog opens.
 */
package com.android.vpn.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.ActivityOnboardingPlansBinding
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.UnknownError
import com.android.vpn.fragments.SecondUpgradeFragment
import com.android.vpn.models.responses.FreePlanResponse
import com.android.vpn.models.wrappers.InAppSubscription
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.repositories.JobRepository
import com.android.vpn.repositories.LoginRepository
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.LanguageUtil
import com.android.vpn.utils.SentryType
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.CheckoutViewModel
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.views.RestorePurchaseModal
import com.android.vpn.views.showCustomToast
import com.android.vpn.views.tooltip.TooltipUtils
import com.google.gson.Gson

import io.sentry.SentryLevel

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The click handlers, billing callbacks and LiveData observers below all read and write the
 * plan-selection and trial fields of this activity.
 */
class OnboardingPlansActivity : BaseActivity<ActivityOnboardingPlansBinding>() {
    private var userViewModel: UserViewModel? = null
    private var purchaseViewModel: PurchaseViewModel? = null
    /**
     * Created in onCreate before the binding, then used by observeCheckoutData, which runs last in
     * onCreate.
     */
    var checkoutViewModel: CheckoutViewModel? = null


    /**
     * Holds one deferred step of the trial chain while the cancel dialog is open. A later step
     * replaces an earlier one. It runs and is cleared when the user answers No, and is cleared on
     * trial errors, on not-found errors and on login during a cancel.
     */
    private var pendingAction: Runnable? = null
    private var subscriptionUtil: SubscriptionUtil? = null
    /**
     * Taken from the first item of the inventory. The restore button only becomes visible after
     * this is set, and both restore dialogs dereference it with !!.
     */
    private var ownedPurchase: Purchase? = null
    private var freePlanSelected = false
    /**
     * Zero means the plan has no trial, and then the start button says Buy Now instead of the
     * trial-days text.
     */
    private var freeTrialDaysYear = 0
    private var freeTrialDaysMonth = 0
    /**
     * Their offerToken values are passed to buyItem. If an offer was never fetched, the token
     * passed is null.
     */
    private var yearOffer: ProductDetails.SubscriptionOfferDetails? = null
    private var monthOffer: ProductDetails.SubscriptionOfferDetails? = null
    private var freeTrialDialog: AlertDialog? = null
    /**
     * Starts as CANCELED, so a job id or job status that arrives before any trial is started makes
     * the job get deleted instead of followed.
     */
    private var freeTrialStatus = FreeTrialStatus.CANCELED
    /**
     * Defaults to true, so the first updatePlanSelection call in onCreate highlights the yearly
     * plan.
     */
    private var yearSelected = true
    /**
     * Set to null in onDestroy, so any getItemDetails call made after that receives a null
     * listener.
     */
    private var itemDetailListener: SubscriptionUtil.ItemDetailListener? =
        object : SubscriptionUtil.ItemDetailListener {
        override fun onItemDetailsFetched(productDetails: ProductDetails?) {
            // Picks the offer that matches getSubscription().year from the fetched offer list. The
            // result is also used below to decide whether the yearly button stays visible.
            val details1 = purchaseViewModel?.getFirstOffer(
                productDetails?.subscriptionOfferDetails,
                getSubscription().year
            )

            if (purchaseViewModel != null && details1 != null) {
                yearOffer = details1
                freeTrialDaysYear = purchaseViewModel?.getFreeTrialPeriod(details1) ?: 0
                // Pricing phases are listed in time order, so the last phase is the regular
                // recurring price that follows any trial or intro phase.
                val price = details1.pricingPhases.pricingPhaseList.last()
                    ?.formattedPrice
                val perYear = getString(R.string.FreeTrial_PerYear)
                // For example, a price of "$59.99" with a per-year string of "Per Year" gives
                // "$59.99 per year".
                val premium = "$price " + perYear.lowercase(Locale.ROOT)
                binding?.yearPrice?.text = premium
                binding?.yearMonthPrice?.text =
                    purchaseViewModel?.getPricePerMonth(this@OnboardingPlansActivity, details1)
                binding?.yearMonthPrice?.setHTML()
                binding?.freeDaysYearLabel
                    ?.text = getString(R.string.FreeTrial_XDaysFreeTrial, freeTrialDaysYear.toString())

                // The label is only ever made visible here. When there is no trial it keeps
                // whatever visibility the layout gave it.
                if (freeTrialDaysYear > 0) {
                    binding?.freeDaysYearLabel?.visibility = View.VISIBLE
                }
            }

            // Using let makes monthResult null whenever no monthly offer exists. The hide check
            // further down relies on that.
            val monthResult = purchaseViewModel?.getFirstOffer(
                productDetails?.subscriptionOfferDetails,
                getSubscription().month
            )?.let { details ->
                monthOffer = details
                val price = details.pricingPhases.pricingPhaseList.last()
                    ?.formattedPrice
                val perMonth = getString(R.string.FreeTrial_PerMonth)
                val premium = "<b>$price</b> " + perMonth.lowercase(Locale.ROOT)
                binding?.monthMonthPrice?.text = premium
                binding?.monthMonthPrice?.setHTML()
                freeTrialDaysMonth = purchaseViewModel?.getFreeTrialPeriod(details) ?: 0
                binding?.freeDaysMonthLabel
                    ?.text = getString(R.string.FreeTrial_XDaysFreeTrial, freeTrialDaysMonth.toString())

                if (freeTrialDaysMonth > 0) {
                    binding?.freeDaysMonthLabel?.visibility = View.VISIBLE
                }
            }

            // Runs after both offer branches and shows the not-available text when the product has
            // no offer list, or an empty one.
            if (productDetails == null ||
                productDetails.subscriptionOfferDetails == null ||
                productDetails.subscriptionOfferDetails?.isEmpty() == true
            ) {
                binding?.yearMonthPrice?.text = getString(R.string.UpgradePage_na)
                binding?.yearPrice?.text = getString(R.string.UpgradePage_na)
                binding?.monthMonthPrice?.text = getString(R.string.UpgradePage_na)
            }

            // A plan with no offer is hidden so that it cannot be selected and then bought with a
            // null offer token.
            if (monthResult == null) {
                binding?.monthButtonLayout?.visibility = View.GONE
            }

            if (details1 == null) {
                binding?.yearButtonLayout?.visibility = View.GONE
            }
        }

        // A failed fetch only resets the price texts. Both buttons stay visible and both offers
        // stay null.
        override fun onItemDetailFetchFailed() {
            binding?.yearMonthPrice?.text = getString(R.string.UpgradePage_na)
            binding?.yearPrice?.text = getString(R.string.UpgradePage_na)
            binding?.monthMonthPrice?.text = getString(R.string.UpgradePage_na)
        }
    }

    /**
     * Sets up the views, view models and observers.
     *
     * @param savedInstanceState Any saved instance state data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters here: the binding must exist before setContentView and bindViews, the view
        // models must exist before any observe call, and observeCheckoutData comes last because it
        // starts the billing setup.
        super.onCreate(savedInstanceState)
        checkoutViewModel = ViewModelProviders.of(this).get(CheckoutViewModel::class.java)
        binding = ActivityOnboardingPlansBinding.inflate(
            layoutInflater
        )
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel::class.java)
        // At this point both trial-day counts are still 0, so the yearly plan is drawn selected
        // and the start button reads Buy Now.
        updatePlanSelection()
        observeGlobalErrors()
        observeJobStatus()
        observeJob()
        setButtonListeners()
        observeLoginSuccess()
        observeRestoreEvents()
        observeFreePlan()
        setupTermsLinks()

        // On TV builds, 150dp margins are added on both sides of the plans layout. The as? cast
        // leaves the margins untouched if the layout params are not FrameLayout params.
        if (BuildUtil.isTVBuild) {
            val layoutParams = binding?.plansLayout
                ?.layoutParams as? FrameLayout.LayoutParams

            layoutParams?.apply {
                marginStart = TooltipUtils.pxFromDp(150f).toInt()
                marginEnd = TooltipUtils.pxFromDp(150f).toInt()
            }
        }

        observeCheckoutData()
    }

    /**
     * Dismisses the cancel dialog if it is still showing, drops the listener and unbinds billing
     * before the base teardown.
     */
    override fun onDestroy() {
        if (freeTrialDialog != null) {
            if (freeTrialDialog!!.isShowing) {
                freeTrialDialog!!.dismiss()
            }
        }

        freeTrialDialog = null
        itemDetailListener = null
        subscriptionUtil?.unbind()
        subscriptionUtil = null
        super.onDestroy()
    }

    /**
     * Builds a one-element id list holding the subscription id. Once the billing service connects,
     * it asks for the product details and the owned-purchase inventory. It runs again on every
     * checkout-data emission.
     */
    fun initItems() {
        val ids: ArrayList<String> = ArrayList()
        ids.add(getSubscription().id)

        subscriptionUtil = SubscriptionUtil(object : SubscriptionUtil.BillingServiceListener {
            override fun onServiceConnected() {
                subscriptionUtil?.getItemDetails(itemDetailListener, ids)
                subscriptionUtil?.getInventory(object : SubscriptionUtil.InventoryListener {
                    override fun onInventoryFetched(purchasedItems: List<Purchase>) {
                        // Only the first purchase is kept for restoring
                        ownedPurchase = purchasedItems[0]
                        // The restore button only appears when the inventory reports a purchase.
                        binding?.restoreButton?.visibility = View.VISIBLE
                    }

                    override fun onNoData() {
                    }
                })
            }

            // Billing is unbound without fetching anything, so neither listener runs and the price
            // views keep the text from the layout.
            override fun onNotSupported() {
                subscriptionUtil?.unbind()
            }
        })
    }

    fun isFreeTrialStarted(): Boolean {
        return freeTrialStatus == FreeTrialStatus.STARTED
    }

    /**
     * The dismiss listener is removed before the base hide, so hiding the dialog from code never
     * reaches onProgressDismissed and cannot open the cancel dialog.
     */
    override fun hideProgress() {
        progressBar?.setOnDismissListener(null)
        super.hideProgress()
    }

    /**
     * Always passes false for autoDismiss, whatever the caller asks for. The attached listener
     * lets a dismissal by the user during a started trial open the cancel dialog.
     */
    override fun showProgress(progressMessage: String, autoDismiss: Boolean) {
        super.showProgress(progressMessage, false)
        progressBar?.setOnDismissListener { onProgressDismissed(it) }
        setProgressText()
    }

    fun observeFreePlan() {
        userViewModel?.freePlan?.observe(this) { response: FreePlanResponse? ->
            onFreePlanResponse(
                response
            )
        }
    }

    fun observeJob() {
        userViewModel?.job?.observe(this) { jobId: String -> onJobIdReceived(jobId) }
    }

    fun observeJobStatus() {
        userViewModel?.jobStatus?.observe(this) { response: JobStatusWrapper -> onJobStatusReceived(response)
        }
    }

    fun observeLoginSuccess() {
        userViewModel?.loginSuccess?.observe(this) { loginSuccess: Boolean ->
            onLoginSuccess(
                loginSuccess
            )
        }
    }

    fun observeNotFoundError() {
        userViewModel?.notFoundError?.observe(this) { response: Boolean ->
            onNotFoundError(
                response
            )
        }
    }

    private fun observeRequestErrors() {
        userViewModel?.trialRequestError?.observe(this) { error: RequestError ->
            onTrialRequestError(
                error
            )
        }

        purchaseViewModel?.restoreRequestError?.observe(this) { requestError: RequestError ->
            onRestoreRequestError(
                requestError
            )
        }
    }

    private fun observeGlobalErrors() {
        BaseViewModel.noNetworkError.observe(this) { onNoInternetError(it) }
        BaseViewModel.unknownError.observe(this) { onUnknownError(it) }
        BaseViewModel.apiError.observe(this) { onApiError(it) }
        observeRequestErrors()
        observeNotFoundError()
    }

    fun observeRestoreEvents() {
        purchaseViewModel?.restore?.observe(this) { credentials: Pair<String, String>? ->
            onRestoreCredentials(
                credentials
            )
        }

        purchaseViewModel?.openRestorePurchaseModal?.observe(
            this
        ) { lastRestorePurchaseErrorCode: String ->
            onOpenRestorePurchaseModal(
                lastRestorePurchaseErrorCode
            )
        }
    }

    /**
     * Clears the cache, logs out any session that holds a token, then logs in with the credentials
     * from the job. The outcome arrives through loginSuccess.
     */
    fun loginWithJobStatus(jobStatus: JobStatusWrapper) {
        CacheModule.clearCache()

        try {
            if (AppState.getToken() != "") {
                // Used for logging out previous user
                userViewModel?.logout(true)
            }

            // A null username or password throws here. The catch block reports the job id and the
            // job status as JSON, then posts an UnknownError to trialRequestError, whose observer
            // hides the progress and shows the message.
            userViewModel?.login(true, jobStatus.username!!, jobStatus.password!!)
        } catch (exception: Exception) {
            val payloadIds: HashMap<String, String> = HashMap()
            // Falls back to an empty string when no job id is known.
            payloadIds["Job"] = userViewModel?.job?.value ?: ""
            payloadIds["Response"] = Gson().toJson(
                jobStatus,
                JobStatusWrapper::class.java
            )
            CustomSentryManager.reportEvent(
                payloadIds,
                "CHECK JOB STATUS ERROR",
                null,
                SentryLevel.ERROR,
                SentryType.GLOBAL,
                exception
            )
            userViewModel?.trialRequestError?.value = UnknownError(
                getString(R.string.Message_CreateUserInternalServerError)
            )
        }
    }

    /**
     * Asks the user whether the owned purchase should be restored.
     */
    fun showRestorePurchaseDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.SettingsPage_RestorePurchaseDescription))
            .setPositiveButton(getString(R.string.Common_Yes)) { di: DialogInterface, _: Int ->
                di.dismiss()
                showProgress()
                // ownedPurchase is set before the restore button can be shown, and this dialog is
                // only opened from that button.
                purchaseViewModel?.restorePurchase(ownedPurchase!!)
            }
            .setNegativeButton(getString(R.string.Common_No)) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Used when the restore flow reports an error code. The modal collects a password and retries
     * the restore with it.
     */
    private fun showRestorePurchaseDialog(errorCode: String) {
        RestorePurchaseModal.alert(this) { password: String ->
            showProgress()
            purchaseViewModel?.restorePurchase(ownedPurchase!!, password)
        }.show(errorCode)
    }

    /**
     * A new purchase goes through restorePurchase, so its credentials come back on the restore
     * LiveData and lead to onRestoreCredentials and a login. The submitting flag is cleared again
     * in every restore outcome handler.
     */
    fun onPurchaseCompleted(purchase: Purchase) {
        SecondUpgradeFragment.submittingPurchase = true
        showProgress()
        purchaseViewModel?.restorePurchase(purchase)
        AppLogger.i("OnboardingPlansActivity", "Purchase success " + purchase.orderId)
    }

    /**
     * Does nothing while a job or login request is in progress. The status is set to STARTED
     * before the request, so the job events that follow are acted on.
     */
    fun startFreeTrial() {
        if (JobRepository.instance().isLoading() ||
            LoginRepository.instance().isLoading()
        ) {
            return
        }

        showProgress()
        freeTrialStatus = FreeTrialStatus.STARTED
        userViewModel?.startFreeTrial()
    }

    /**
     * Formats the registration URL with the current language. If no app can open it, showError is
     * called, and pressing OK there also finishes this activity.
     */
    fun openRegisterPage() {
        val uri = Uri.parse(
            getString(R.string.register_url, LanguageUtil.getLanguage())
        )
        val intent = Intent(Intent.ACTION_VIEW, uri)

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            showError(getString(R.string.activity_no_resolution_browser))
        }
    }

    fun setButtonListeners() {
        binding?.startButton?.setOnClickListener {
            // The progress dialog is shown first in both branches. The free branch hands off to
            // fetchFreePlan, whose response is handled by onFreePlanResponse.
            showProgress()

            if (freePlanSelected) {
                userViewModel?.fetchFreePlan()
            } else {
                // Chooses the offer token of the highlighted paid plan. It is null if that plan's
                // offer never loaded.
                val sku = if (yearSelected) {
                    yearOffer?.offerToken
                } else {
                    monthOffer?.offerToken
                }

                subscriptionUtil?.buyItem(
                    this,
                    getSubscription().id,
                    sku,
                    object : SubscriptionUtil.BuyListener {
                        override fun onPurchaseSuccess(purchase: Purchase) {
                            onPurchaseCompleted(purchase)
                        }

                        override fun onPurchaseFail() {
                            AppLogger.i(
                                "OnboardingPlansActivity",
                                "Purchase failed in onActivityResult"
                            )
                        }
                    }
                )
            }
        }

        // Each plan tap sets both flags and then redraws. freePlanSelected takes priority over
        // yearSelected in updatePlanSelection.
        binding?.yearButtonLayout?.setOnClickListener {
            freePlanSelected = false
            yearSelected = true
            updatePlanSelection()
        }

        binding?.monthButtonLayout?.setOnClickListener {
            freePlanSelected = false
            yearSelected = false
            updatePlanSelection()
        }

        binding?.freeButtonLayout?.setOnClickListener {
            freePlanSelected = true
            yearSelected = false
            updatePlanSelection()
        }

        binding?.backButton?.setOnClickListener { finish() }

        binding?.restoreButton?.setOnClickListener {
            showRestorePurchaseDialog()
        }
    }

    /**
     * The terms text is formatted with the two titles, and makeLinks is given those same two
     * strings. LinkMovementMethod is set so that the link spans respond to taps.
     */
    fun setupTermsLinks() {
        binding?.termsTextView?.movementMethod = LinkMovementMethod.getInstance()
        binding?.termsTextView?.text = getString(
            R.string.Intro_Terms,
            getString(R.string.SettingsPage_TermsOfService),
            getString(R.string.Settings_PrivacyPolicyTitle)
        )

        binding?.termsTextView?.makeLinks(
            Pair(
                getString(R.string.SettingsPage_TermsOfService),
                View.OnClickListener {
                    val url = getString(R.string.legal_url)
                    val title = getString(R.string.SettingsPage_TermsOfService)
                    startActivity(WebViewActivity.buildIntent(this@OnboardingPlansActivity, url, title))
                }
            ),
            Pair(
                getString(R.string.Settings_PrivacyPolicyTitle),
                View.OnClickListener {
                    val url = getString(R.string.privacy_policy_url)
                    val title = getString(R.string.Settings_PrivacyPolicyTitle)
                    startActivity(WebViewActivity.buildIntent(this@OnboardingPlansActivity, url, title))
                }
            )
        )
    }

    /**
     * Does nothing once the activity is finishing. Pressing OK closes the dialog and also finishes
     * the activity.
     */
    fun showError(msg: String) {
        if (!isFinishing) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Common_OK)) { dialog: DialogInterface, _: Int ->
                    dialog.dismiss()
                    finish()
                }
                .show()
        }
    }

    /**
     * Whatever labels are passed in, the positive button always opens the registration page and
     * the neutral button only closes the dialog.
     */
    fun showChoiceDialog(
        message: String,
        positiveButton: String,
        neutralButton: String
    ) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(positiveButton) { di: DialogInterface, _: Int ->
                openRegisterPage()
                di.dismiss()
            }
            .setNeutralButton(neutralButton) { di: DialogInterface, _: Int ->
                di.dismiss()
            }.show()
    }

    /**
     * Sets PAUSED while the dialog is open, so any job, status or login event that arrives in the
     * meantime is parked in pendingAction. The dialog cannot be cancelled, so the user must answer
     * Yes or No.
     */
    fun showFreeTrialCancelDialog() {
        freeTrialStatus = FreeTrialStatus.PAUSED
        freeTrialDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.FreeTrial_Cancel))
            .setCancelable(false)
            .setPositiveButton(
                getString(R.string.Common_Yes)
            ) { di: DialogInterface, _: Int ->
                freeTrialStatus = FreeTrialStatus.CANCELED

                // While a job request is still loading, the delete is skipped here. A job id that
                // arrives afterwards is deleted by onJobIdReceived, because the status is now
                // CANCELED.
                if (!JobRepository.instance().isLoading()) {
                    userViewModel?.deleteJob(userViewModel?.job?.value ?: "")
                }

                userViewModel?.logout(true)
                di.dismiss()
            }
            .setNegativeButton(
                getString(R.string.Common_No)
            ) { di: DialogInterface, _: Int ->
                freeTrialStatus = FreeTrialStatus.STARTED
                showProgress()
                pendingAction?.run()
                pendingAction = null
                di.dismiss()
            }.show()
    }

    /**
     * Picks one set of triangle and layout views from the selection flags and styles all three.
     * For example, with yearly selected and freeTrialDaysYear = 7, the year triangle shows and the
     * start button gets the trial-days text for "7". With 0 trial days it reads Buy Now.
     */
    fun updatePlanSelection() {
        val selectedTriangle: ImageView?
        val firstHiddenTriangle: ImageView?
        val secondHiddenTriangle: ImageView?
        val selectedLayout: View?
        val firstOtherLayout: View?
        val secondOtherLayout: View?

        if (freePlanSelected) {
            selectedTriangle = binding?.triangleFree
            firstHiddenTriangle = binding?.triangleMonth
            secondHiddenTriangle = binding?.triangleYear
            selectedLayout = binding?.freeButtonLayout
            firstOtherLayout = binding?.monthButtonLayout
            secondOtherLayout = binding?.yearButtonLayout
            binding?.startButton
                ?.text = getString(R.string.Plans_StartFree)
        } else {
            if (yearSelected) {
                selectedTriangle = binding?.triangleYear
                firstHiddenTriangle = binding?.triangleMonth
                secondHiddenTriangle = binding?.triangleFree
                selectedLayout = binding?.yearButtonLayout
                firstOtherLayout = binding?.monthButtonLayout
                secondOtherLayout = binding?.freeButtonLayout

                if (freeTrialDaysYear > 0) {
                    binding?.startButton
                        ?.text = getString(R.string.FreeTrial_XDaysFreeTrial, freeTrialDaysYear.toString())
                } else {
                    binding?.startButton
                        ?.text = getString(R.string.Common_BuyNow)
                }
            } else {
                selectedTriangle = binding?.triangleMonth
                firstHiddenTriangle = binding?.triangleYear
                secondHiddenTriangle = binding?.triangleFree
                selectedLayout = binding?.monthButtonLayout
                firstOtherLayout = binding?.yearButtonLayout
                secondOtherLayout = binding?.freeButtonLayout

                if (freeTrialDaysMonth > 0) {
                    binding?.startButton
                        ?.text = getString(R.string.FreeTrial_XDaysFreeTrial, freeTrialDaysMonth.toString())
                } else {
                    binding?.startButton
                        ?.text = getString(R.string.Common_BuyNow)
                }
            }
        }

        selectedTriangle?.visibility = View.VISIBLE
        firstHiddenTriangle?.visibility = View.INVISIBLE
        secondHiddenTriangle?.visibility = View.INVISIBLE
        selectedLayout?.setBackgroundResource(R.drawable.notice_selector)
        firstOtherLayout?.setBackgroundResource(R.drawable.free_plan_selector)
        secondOtherLayout?.setBackgroundResource(R.drawable.free_plan_selector)
    }

    /**
     * Reads the current subscription from AppState on every call, so the id, year and month always
     * reflect the latest state.
     */
    fun getSubscription(): InAppSubscription {
        return AppState.getSubscription()
    }

    /**
     * Only forwards to loginWithJobStatus. This is the call that the parked runnable makes.
     */
    private fun loginWithJobStatusLater(jobStatus: JobStatusWrapper) {
        loginWithJobStatus(jobStatus)
    }

    /**
     * A prompt value of true opens PlanSelectionActivity with the response as the "plan" extra.
     * Any other non-null response starts the trial directly. A null response only shows a toast.
     */
    private fun onFreePlanResponse(freePlanResponse: FreePlanResponse?) {
        hideProgress()

        if (freePlanResponse != null) {
            if (freePlanResponse.prompt == true) {
                val intent = Intent(this, PlanSelectionActivity::class.java)
                intent.putExtra("plan", freePlanResponse)
                startActivity(intent)
            } else {
                startFreeTrial()
            }
        } else {
            this@OnboardingPlansActivity.showCustomToast(
                R.string.Message_CreateUserInternalServerError,
                Toast.LENGTH_LONG
            )
        }
    }

    /**
     * With a job id of "abc": when PAUSED, the status check on "abc" waits in pendingAction; when
     * CANCELED, "abc" is deleted; in any other state, the status of "abc" is checked right away.
     */
    private fun onJobIdReceived(jobId: String) {
        when (freeTrialStatus) {
            FreeTrialStatus.PAUSED -> {
                pendingAction = Runnable { userViewModel?.checkJobStatus(jobId) }
            }

            FreeTrialStatus.CANCELED -> {
                userViewModel?.deleteJob(jobId)
            }
            else -> {
                userViewModel?.checkJobStatus(jobId)
            }
        }
    }

    /**
     * Follows the same three-way rule as onJobIdReceived. In the CANCELED case, the job is
     * identified by the job LiveData's current value, or an empty string.
     */
    private fun onJobStatusReceived(jobResponse: JobStatusWrapper) {
        when (freeTrialStatus) {
            FreeTrialStatus.PAUSED -> {
                pendingAction = Runnable { loginWithJobStatusLater(jobResponse) }
            }

            FreeTrialStatus.CANCELED -> {
                userViewModel?.deleteJob(userViewModel?.job?.value ?: "")
            }
            else -> {
                loginWithJobStatus(jobResponse)
            }
        }
    }

    /**
     * Drops any parked step and offers a choice that can lead to the registration page.
     */
    private fun onNotFoundError(eventConsumed: Boolean) {
        pendingAction = null
        hideProgress()
        showChoiceDialog(
            getString(R.string.Message_CreateUserInvalidParamsChoice),
            getString(R.string.Action_Go),
            getString(R.string.Common_Cancel)
        )
    }

    /**
     * When PAUSED, navigation is parked. When CANCELED, the new session is logged out at once and
     * nothing is parked.
     */
    private fun onLoginSuccess(eventConsumed: Boolean) {
        when (freeTrialStatus) {
            FreeTrialStatus.PAUSED -> {
                pendingAction = Runnable { navigateToMainActivity() }
            }

            FreeTrialStatus.CANCELED -> {
                pendingAction = null
                userViewModel?.logout(true)
            }
            else -> {
                navigateToMainActivity()
            }
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, UIElements.TAB_BAR_ACTIVITY_CLASS)
        // CLEAR_TASK combined with NEW_TASK removes this screen and everything under it, so
        // pressing back does not lead back to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * When a token exists, code 202 shows the extend error instead of the server text, while any
     * other code, such as 400, shows the server text. When there is no error text, only the
     * progress is hidden.
     */
    private fun onTrialRequestError(requestError: RequestError) {
        pendingAction = null
        hideProgress()
        val error = requestError.error
        if (error != null) {
            if (AppState.getToken() != "") {
                when (requestError.code) {
                    202 -> {
                        showError(getString(R.string.PlanSelection_ExtendError))
                    }
                    else -> {
                        showError(error)
                    }
                }
            } else {
                showError(error)
            }
        }
    }

    /**
     * Clears the submitting flag that onPurchaseCompleted set, then shows the server's message if
     * there is one.
     */
    private fun onRestoreRequestError(requestError: RequestError) {
        SecondUpgradeFragment.submittingPurchase = false
        hideProgress()

        val error = requestError.error
        if (error != null) {
            showError(error)
        }
    }

    /**
     * Sets STARTED so that the login success that follows goes straight to the main screen. With
     * null credentials, only the progress is hidden.
     */
    private fun onRestoreCredentials(credentials: Pair<String, String>?) {
        SecondUpgradeFragment.submittingPurchase = false
        hideProgress()
        freeTrialStatus = FreeTrialStatus.STARTED

        if (credentials != null) {
            userViewModel?.login(
                false,
                credentials.first,
                credentials.second
            )
        }
    }

    private fun onNoInternetError(noInternetError: Boolean) {
        hideProgress()
        // Setting this shared flag also tells any other observer of BaseViewModel.hideProgress to
        // hide its progress.
        BaseViewModel.hideProgress.value = true
        val message = getString(R.string.NoInternetConnectionWarning_Text)
        showError(message)
    }

    /**
     * Runs only when the error has a message, and that message becomes the dialog text.
     */
    private fun onUnknownError(requestError: RequestError) {
        requestError.error?.apply {
            hideProgress()
            BaseViewModel.hideProgress.value = true
            showError(this)
        }
    }

    private fun onApiError(apiError: Boolean) {
        // Runs 200 ms later on the main dispatcher inside lifecycleScope, so it is dropped if the
        // activity is destroyed before then.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(200)
            hideProgress()
            BaseViewModel.hideProgress.value = true
            showError(getString(R.string.APIError_NotAvailable))
        }
    }

    /**
     * Clears the submitting flag and opens the password modal with the code received.
     */
    private fun onOpenRestorePurchaseModal(errorCode: String) {
        SecondUpgradeFragment.submittingPurchase = false
        hideProgress()
        showRestorePurchaseDialog(errorCode)
    }

    /**
     * Acts only when the status is STARTED. A dismissal while PAUSED or CANCELED opens nothing, so
     * cancel dialogs do not stack up.
     */
    private fun onProgressDismissed(dialog: DialogInterface) {
        if (isFreeTrialStarted()) {
            showFreeTrialCancelDialog()
        }
    }

    /**
     * Asks for the checkout data, then observes the shared static LiveData. A value it already
     * holds is delivered to this new observer, and every emission runs initItems again.
     */
    fun observeCheckoutData() {
        checkoutViewModel?.getCheckoutData()

        CheckoutViewModel.checkoutData.observe(this) { subscription ->
            initItems()
        }
    }
}
