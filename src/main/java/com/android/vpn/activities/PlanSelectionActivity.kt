/*
 * Runs the plan-selection screen: it shows the free and paid plans, starts a free trial through
 * UserViewModel, and moves on to the main tab screen once the trial job's credentials have been
 * used to log in. The trialStatus field drives the flow. Starting a trial sets STARTED. Dismissing
 * the progress dialog opens a cancel prompt and sets PAUSED. Job, job-status and login results
 * that arrive while PAUSED are parked in pendingAction. "No" restores STARTED and replays the
 * parked step. "Yes" sets CANCELED, so later results delete the job or log out instead of
 * advancing.
 */
package com.android.vpn.activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.ActivityPlanSelectionBinding
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.UnknownError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.FreePlanResponse
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.JobRepository
import com.android.vpn.repositories.LoginRepository
import com.android.vpn.repositories.UserRepository
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.LanguageUtil
import com.android.vpn.utils.SentryType
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.views.showCustomToast
import com.google.gson.Gson
import io.sentry.SentryLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlanSelectionActivity : BaseActivity<ActivityPlanSelectionBinding>() {
    /**
     * Plan passed in the intent's "plan" extra, or null when it must be fetched.
     */
    private var freePlan: FreePlanResponse? = null
    /**
     * Sent to the main screen as the OPEN_UPGRADE extra; only a premium tap without a token sets
     * it true.
     */
    private var openUpgrade = false
    var userViewModel: UserViewModel? = null
    /**
     * Starts as CANCELED, so job or login results that arrive before any trial starts are torn
     * down rather than followed.
     */
    private var trialStatus = FreeTrialStatus.CANCELED
    // Step held back while the free trial cancel dialog is showing
    private var pendingAction: Runnable? = null

    /**
     * Held only for the trial cancel dialog, so onDestroy can dismiss it and no window is leaked.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlanSelectionBinding.inflate(layoutInflater).also { setContentView(it.root) }
        // The cast assumes the inflated root is a RelativeLayout; any other root type throws here.
        bindViews(binding?.root as RelativeLayout)

        userViewModel = ViewModelProviders.of(this).get(UserViewModel::class.java)
        freePlan = intent.getSerializableExtra("plan") as? FreePlanResponse
        // A plan from the intent is pushed into the view model and shown right away. Without one,
        // a fetch runs behind the progress dialog and observeFreePlan handles the result.
        if (freePlan != null) {
            userViewModel?.freePlan?.value = freePlan
            showFreePlan(freePlan!!)
        } else {
            showProgress()
            userViewModel?.fetchFreePlan()
            observeFreePlan()
        }

        observeErrors()
        observeJobStatus()
        observeJob()
        setupButtons()
        observeLoginSuccess()
        setupTermsText()
    }

    override fun onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed first.
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
        alertDialog = null
        super.onDestroy()
    }

    override fun showProgress(progressMessage: String, autoDismiss: Boolean) {
        // Auto-dismiss is always forced off whatever the caller asks for. Closing the dialog is
        // then either the user's doing or a hideProgress call.
        super.showProgress(progressMessage, false)
        progressBar?.apply {
            // A dismissal while a trial is STARTED opens the cancel prompt instead of just
            // closing.
            setOnDismissListener { onProgressDismissed(this@PlanSelectionActivity, it) }
        }
        setProgressText()
    }

    private fun observeFreePlan() {
        userViewModel?.freePlan?.observe(this) {
            hideProgress()
            // A null plan from the fetch counts as a server failure: a toast is shown and the
            // screen closes.
            if (it != null) {
                showFreePlan(it)
            } else {
                this@PlanSelectionActivity.showCustomToast(R.string.Message_CreateUserInternalServerError, Toast.LENGTH_LONG)
                finish()
            }
        }
    }

    override fun hideProgress() {
        // The listener is removed before the base hide, so the activity closing its own dialog
        // never counts as the user cancelling the trial.
        progressBar?.setOnDismissListener(null)
        super.hideProgress()
    }

    private fun observeErrors() {
        // These error streams are shared statics on BaseViewModel, so errors raised by other
        // screens' requests also reach this activity while it is active.
        BaseViewModel.noNetworkError.observe(this) { handleNoNetwork(this, it) }
        BaseViewModel.unknownError.observe(this) { handleUnknownError(this, it) }
        BaseViewModel.apiError.observe(this) { handleApiError(this, it) }
        observeTrialRequestError()
        observeNotFoundError()
    }

    private fun setupButtons() {
        binding?.quotaButton?.setOnClickListener { onQuotaButtonClick(this, it) }
        binding?.premiumButton?.setOnClickListener { onPremiumButtonClick(this, it) }
        binding?.backButton?.setOnClickListener { onBackButtonClick(this, it) }
    }

    private fun setupTermsText() {
        binding?.termsTextView?.movementMethod = LinkMovementMethod.getInstance()
        binding?.termsTextView?.text = getString(
            R.string.Intro_Terms,
            getString(R.string.SettingsPage_TermsOfService),
            getString(R.string.Settings_PrivacyPolicyTitle)
        )
        // makeLinks finds each label inside the formatted terms text and makes that span
        // clickable, opening the matching web page.
        binding?.termsTextView?.makeLinks(
            Pair(getString(R.string.SettingsPage_TermsOfService), View.OnClickListener { onTermsOfServiceClick(this, it) }),
            Pair(getString(R.string.Settings_PrivacyPolicyTitle), View.OnClickListener { onPrivacyPolicyClick(this, it) })
        )
    }

    private fun observeLoginSuccess() {
        userViewModel?.loginSuccess?.observe(this) { handleLoginSuccess(this, it) }
    }

    fun showFreePlan(freePlan: FreePlanResponse) {
        // The literal counts are shown only when the response has no locations data for that tier.
        binding?.freeLocations?.text = getString(R.string.PlanSelection_XLocations, freePlan.locations?.free ?: "8")
        binding?.premiumLocations?.text = getString(R.string.PlanSelection_XLocations, freePlan.locations?.paid ?: "75")
        binding?.plansLayout?.visibility = View.VISIBLE
        // A non-empty token means a user is already logged in. Such a user without in-app
        // purchasing sees the premium title, and everyone else sees the mobile title.
        if (AppState.getToken() != "" && !AppState.getUser().isInAppEnabled) {
            binding?.paidTitle?.setText(R.string.Common_AccountTypePremium)
        } else {
            binding?.paidTitle?.setText(R.string.Common_AccountTypeMobile)
        }
    }

    private fun startFreeTrial() {
        // Taps are ignored while a job or login request is in flight, so repeated taps cannot
        // start a second trial.
        if (!JobRepository.instance().isLoading() && !LoginRepository.instance().isLoading()) {
            showProgress()
            // STARTED must be set before the request, so a dismissal of the progress dialog shown
            // just above already triggers the cancel prompt.
            trialStatus = FreeTrialStatus.STARTED
            userViewModel?.startFreeTrial()
        }
    }

    fun showError(msg: String) {
        // No dialog is built once the activity is finishing. The OK handler finishes the activity,
        // so every error shown here ends the screen.
        if (!this@PlanSelectionActivity.isFinishing) {
            AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                .setMessage(msg).setCancelable(true)
                .setPositiveButton(getString(R.string.Common_OK)) { dialog, _ -> onErrorDismiss(this, dialog) }
                .show()
        }
    }

    private fun showChoiceDialog(message: String, positiveButton: String, neutralButton: String) {
        AlertDialog.Builder(this).setMessage(message)
            .setPositiveButton(positiveButton) { dialog, which -> onGoClick(this, dialog, which) }
            .setNeutralButton(neutralButton) { dialog, _ -> onNeutralClick(dialog) }
            .show()
    }

    private fun isFreeTrialStarted(): Boolean {
        return trialStatus == FreeTrialStatus.STARTED
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this@PlanSelectionActivity, UIElements.TAB_BAR_ACTIVITY_CLASS).apply {
            putExtra(OPEN_UPGRADE, openUpgrade)
            // CLEAR_TASK with NEW_TASK removes this screen and everything under it, so back does
            // not return here.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }

    private fun observeTrialRequestError() {
        userViewModel?.trialRequestError?.observe(this) { handleTrialRequestError(this, it) }
    }

    private fun observeJobStatus() {
        userViewModel?.jobStatus?.observe(this) { handleJobStatus(this, it) }
    }

    private fun observeJob() {
        userViewModel?.job?.observe(this) { handleJobId(this, it) }
    }

    private fun checkJobResult(response: JobStatusWrapper) {
        // Cached HTTP responses are cleared before the account changes, so later requests do not
        // reuse data from the previous user.
        CacheModule.clearCache()
        try {
            val plainCreds = AppState.getToken() != ""
            val creds = !response.username.isNullOrEmpty() && !response.password.isNullOrEmpty()
            // A login runs when there is no current token, or when there is one and the job
            // returned both credentials. The old session is logged out first. A null username or
            // password throws at the !! below, and the catch turns that into a trial error.
            if (plainCreds && creds || AppState.getToken() == "") {
                if (AppState.getToken() != "") {
                    userViewModel?.logout(true)
                }
                userViewModel?.login(true, response.username!!, response.password!!)
            } else {
                // With a token but no new credentials, the cached user hash and server list are
                // dropped. User info is then refetched, and navigation happens whatever that
                // response contains.
                AppState.getUser().hash = null
                ServersViewModel.servers.value = null
                UserRepository.instance().getUserInfo(object : BaseRepository.APIResponse<UserResponse> {
                    override fun onResponse(responseWrapper: ResponseWrapper<UserResponse>) {
                        navigateToMainActivity()
                    }
                })
            }
        } catch (e: Exception) {
            val params: HashMap<String, String> = HashMap()
            // The job id and the serialized job status go into the error report. An empty job id
            // is sent when none is known.
            params["Job"] = userViewModel?.job?.value ?: ""
            params["Response"] = Gson().toJson(response, JobStatusWrapper::class.java)

            CustomSentryManager.reportEvent(
                params, "CHECK JOB STATUS ERROR",
                null, SentryLevel.ERROR, SentryType.GLOBAL, e
            )
            // Posting to trialRequestError sends the failure through handleTrialRequestError,
            // which hides progress and shows the message.
            userViewModel?.trialRequestError?.value = UnknownError(
                getString(R.string.Message_CreateUserInternalServerError)
            )
        }
    }

    private fun openRegisterUrl() {
        val url = getString(R.string.register_url, LanguageUtil.getLanguage())
        val registerIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // The register page opens only if some app can handle a VIEW intent for it. Otherwise an
        // error dialog is shown, and that dialog closes the screen on OK.
        if (registerIntent.resolveActivity(packageManager) != null) {
            startActivity(registerIntent)
        } else {
            showError(getString(R.string.activity_no_resolution_browser))
        }
    }

    private fun observeNotFoundError() {
        userViewModel?.notFoundError?.observe(this) { showInvalidChoiceDialog(this, it) }
    }

    companion object {
        const val OPEN_UPGRADE = "OPEN_UPGRADE"

        /**
         * These handlers take the activity as an explicit parameter. This one drops any parked
         * step before offering to open the registration page.
         */
        private fun showInvalidChoiceDialog(context: PlanSelectionActivity, it: Boolean) {
            context.pendingAction = null
            context.hideProgress()
            context.showChoiceDialog(
                context.getString(R.string.Message_CreateUserInvalidParamsChoice),
                context.getString(R.string.Action_Go),
                context.getString(R.string.Common_Cancel)
            )
        }

        private fun handleTrialRequestError(context: PlanSelectionActivity, it: RequestError) {
            context.pendingAction = null
            context.hideProgress()
            // Nothing is shown when the error has no message. A logged-in user who gets code 202
            // sees the extend-specific message instead of the server text.
            it.error?.let { error ->
                if (AppState.getToken() != "") {
                    if (it.code == 202) {
                        context.showError(context.getString(R.string.PlanSelection_ExtendError))
                    } else {
                        context.showError(error)
                    }
                } else {
                    context.showError(error)
                }
            }
        }

        private fun handleNoNetwork(context: PlanSelectionActivity, it: Boolean) {
            context.hideProgress()
            // The shared hideProgress flag is raised as well, so progress shown by other observers
            // of that flag is cleared too.
            BaseViewModel.hideProgress.value = true
            context.showError(context.getString(R.string.NoInternetConnectionWarning_Text))
        }

        private fun handleUnknownError(context: PlanSelectionActivity, it: RequestError) {
            it.error?.let {
                context.hideProgress()
                BaseViewModel.hideProgress.value = true
                context.showError(it)
            }
        }

        private fun handleApiError(context: PlanSelectionActivity, it: Boolean) {
            // The error dialog waits 200 ms on the main thread before progress is hidden and it
            // appears.
            context.lifecycleScope.launch(Dispatchers.Main) {
                delay(200)
                context.hideProgress()
                BaseViewModel.hideProgress.value = true
                context.showError(context.getString(R.string.APIError_NotAvailable))
            }
        }

        private fun onCancelTrialConfirmed(
            context: PlanSelectionActivity,
            dialog: DialogInterface,
            which: Int,
        ) {
            context.trialStatus = FreeTrialStatus.CANCELED
            // The job is deleted here only when no job request is running. Otherwise the CANCELED
            // state makes handleJobId or handleJobStatus delete it when that request returns.
            if (!JobRepository.instance().isLoading()) {
                context.userViewModel?.deleteJob(context.userViewModel?.job?.value ?: "")
            }
            // Logging out leaves no session behind from a trial that may already have logged in.
            context.userViewModel?.logout(true)
            dialog.dismiss()
        }

        private fun onCancelTrialDeclined(
            context: PlanSelectionActivity,
            dialog: DialogInterface,
            which: Int,
        ) {
            // Declining resumes the trial: progress is shown again and the most recent parked step
            // runs once, then is cleared.
            context.trialStatus = FreeTrialStatus.STARTED
            context.showProgress()
            context.pendingAction?.run()
            context.pendingAction = null
            dialog.dismiss()
        }

        private fun onQuotaButtonClick(context: PlanSelectionActivity, it: View) {
            context.openUpgrade = false
            context.startFreeTrial()
        }

        private fun onPremiumButtonClick(context: PlanSelectionActivity, it: View) {
            // A logged-in user goes back to the earlier screen with the upgrade flag set. Without
            // a token, a trial starts and the main screen later opens with the upgrade extra.
            if (AppState.getToken() != "") {
                PurchaseViewModel.openUpgrade.value = true
                context.finish()
            } else {
                context.openUpgrade = true
                context.startFreeTrial()
            }
        }

        private fun onBackButtonClick(context: PlanSelectionActivity, it: View) {
            context.finish()
        }

        private fun onTermsOfServiceClick(context: PlanSelectionActivity, view: View) {
            val termsOfService = context.getString(R.string.legal_url)
            context.startActivity(
                WebViewActivity.buildIntent(
                    context,
                    termsOfService,
                    context.getString(R.string.SettingsPage_TermsOfService)
                )
            )
        }

        private fun onPrivacyPolicyClick(context: PlanSelectionActivity, view: View) {
            val privacyPolicy = context.getString(R.string.privacy_policy_url)
            context.startActivity(
                WebViewActivity.buildIntent(
                    context,
                    privacyPolicy,
                    context.getString(R.string.Settings_PrivacyPolicyTitle)
                )
            )
        }

        private fun onGoClick(
            context: PlanSelectionActivity,
            dialog: DialogInterface,
            which: Int,
        ) {
            // Dismissal follows the browser launch. If no browser resolves, the error dialog from
            // openRegisterUrl is shown instead.
            context.openRegisterUrl()
            dialog.dismiss()
        }

        private fun onNeutralClick(dialog: DialogInterface) {
            dialog.dismiss()
        }

        private fun onErrorDismiss(context: PlanSelectionActivity, dialog: DialogInterface) {
            dialog.dismiss()
            context.finish()
        }

        private fun onProgressDismissed(context: PlanSelectionActivity, it: DialogInterface) {
            // Only a STARTED trial opens the prompt, so dismissals before a trial or after
            // cancellation do nothing further.
            if (context.isFreeTrialStarted()) {
                context.showFreeTrialCancelDialog()
            }
        }

        private fun handleJobId(context: PlanSelectionActivity, it: String) {
            // Only the latest parked step is kept, so a newer result replaces an older one while
            // paused. A CANCELED trial's job is deleted by its id.
            when (context.trialStatus) {
                FreeTrialStatus.PAUSED -> {
                    context.pendingAction = Runnable { context.userViewModel?.checkJobStatus(it) }
                }

                FreeTrialStatus.CANCELED -> context.userViewModel?.deleteJob(it)
                else -> context.userViewModel?.checkJobStatus(it)
            }
        }

        private fun handleJobStatus(
            context: PlanSelectionActivity,
            it: JobStatusWrapper,
        ) {
            // While PAUSED, the job result is parked. While CANCELED, the stored job id is
            // deleted, or an empty id if none is known.
            when (context.trialStatus) {
                FreeTrialStatus.PAUSED -> {
                    context.pendingAction = Runnable { context.checkJobResult(it) }
                }

                FreeTrialStatus.CANCELED -> context.userViewModel?.deleteJob(
                    context.userViewModel?.job?.value ?: ""
                )

                else -> context.checkJobResult(it)
            }
        }

        private fun handleLoginSuccess(context: PlanSelectionActivity, it: Boolean) {
            // A login finishing after cancellation is undone right away by logging out, and any
            // parked step is dropped.
            when (context.trialStatus) {
                FreeTrialStatus.PAUSED -> {
                    context.pendingAction = Runnable { navigateToMainActivityLater(context) }
                }

                FreeTrialStatus.CANCELED -> {
                    context.pendingAction = null
                    context.userViewModel?.logout(true)
                }

                else -> context.navigateToMainActivity()
            }
        }

        private fun navigateToMainActivityLater(context: PlanSelectionActivity) {
            context.navigateToMainActivity()
        }
    }

    private fun showFreeTrialCancelDialog() {
        trialStatus = FreeTrialStatus.PAUSED
        alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.FreeTrial_Cancel))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.Common_Yes))
            { dialog, which -> onCancelTrialConfirmed(this@PlanSelectionActivity, dialog, which) }
            .setNegativeButton(getString(R.string.Common_No))
            { dialog, which -> onCancelTrialDeclined(this@PlanSelectionActivity, dialog, which) }
            .show()
    }

}
