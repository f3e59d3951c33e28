/*
 * Runs the onboarding screen: a pager of four walkthrough pages, a terms line with two tappable
 * links, a sign-in button and a free-trial button. A free-trial tap either opens a web sign-up
 * page or starts a chain through the activity-scoped UserViewModel. That chain fetches the free
 * plan, starts the trial, receives a job id, checks the job's status, logs in with the credentials
 * it returns and opens the main tabs. Each step arrives through a LiveData observer. Each handler
 * first checks freeTrialStatus: PAUSED saves the next step in pendingAction, CANCELED undoes the
 * work, and any other status goes on. Error observers clear pendingAction, hide the progress
 * indicator and show a message or dialog.
 */
package com.android.vpn.fragments

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.FreeTrialStatus
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.PlanSelectionActivity
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.adapters.WalkthroughPagerAdapter
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.FragmentSecondTutorialBinding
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
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.LanguageUtil
import com.android.vpn.utils.SentryType
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.views.showCustomToast
import com.google.gson.Gson
import io.sentry.SentryLevel

class SecondTutorialFragment : BaseFragment<FragmentSecondTutorialBinding>() {

    /**
     * Set in onCreate from the host activity's ViewModel store, so it is shared with that
     * activity. If there was no activity, it stays null and every call through it does nothing.
     */
    private var userViewModel: UserViewModel? = null
    /**
     * Holds the step deferred while the trial is PAUSED, replaced by each later PAUSED result. The
     * error handlers and the CANCELED login path reset it to null.
     */
    private var pendingAction: Runnable? = null
    /**
     * Starts as CANCELED, so a job or login result arriving before startTrial is undone: the job
     * is deleted or the user is logged out.
     */
    private var freeTrialStatus = FreeTrialStatus.CANCELED

    private fun startTrial() {
        // Does nothing while a job or login request is already loading, which keeps a second trial
        // from starting during the first.
        if (JobRepository.instance().isLoading() || LoginRepository.instance().isLoading()) return
        showProgress()
        // Set to STARTED before the request, so the job, status and login handlers take their "go
        // on" branch.
        freeTrialStatus = FreeTrialStatus.STARTED
        userViewModel?.startFreeTrial()
    }

    private fun setupViews() {
        val walkthroughFragments = ArrayList<WalkthroughFragment>()
        walkthroughFragments.add(WalkthroughFragment.newInstance(R.drawable.onboard_feat1, R.string.IntroPage_Title_1, R.string.IntroPage_Text_1, true))
        walkthroughFragments.add(WalkthroughFragment.newInstance(R.drawable.onboard_feat2, R.string.IntroPage_Title_2, R.string.IntroPage_Text_2, true))
        walkthroughFragments.add(WalkthroughFragment.newInstance(R.drawable.onboard_feat3, R.string.IntroPage_Title_3, R.string.IntroPage_Text_3, true))
        walkthroughFragments.add(WalkthroughFragment.newInstance(R.drawable.onboard_feat4, R.string.IntroPage_Title_4, R.string.IntroPage_Text_4, true))
        // Four pages are passed, so setWalkthroughPages keeps all four alive offscreen.
        setWalkthroughPages(walkthroughFragments)
        setupTermsText()
        binding?.signInButton?.setOnClickListener { onSignInClick(it) }
        binding?.signInButton?.setOnFocusChangeListener { v, hasFocus -> onSignInFocusChange(v, hasFocus) }
        binding?.onlyForButton?.setText("Only for $9.99 / month")
    }

    private fun onSignInClick(v: View) {
        // The as? cast gives null when the host is not a LoginActivity, and the tap is then
        // ignored.
        val loginActivity = activity as? LoginActivity
        loginActivity?.showLogin()
    }

    private fun onSignInFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            binding?.signInButton?.setTextColor(Color.WHITE)
        } else {
            binding?.signInButton?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_dark))
        }
    }

    private fun observeFreePlan() {
        // Observing with viewLifecycleOwner ties each observer to the view, so a recreated view
        // registers fresh observers rather than stacking duplicates.
        userViewModel?.freePlan?.observe(viewLifecycleOwner) { handleFreePlanResponse(it) }
    }

    private fun observeJob() {
        userViewModel?.job?.observe(viewLifecycleOwner) { handleJob(it) }
    }

    private fun handleJob(jobId: String) {
        // One of three outcomes per job id: deferred when PAUSED, deleted when CANCELED, and
        // otherwise its status is checked right away.
        when(freeTrialStatus) {
            FreeTrialStatus.PAUSED -> {
                pendingAction = Runnable { retryJobCheck(jobId) }
            }
            FreeTrialStatus.CANCELED -> {
                userViewModel?.deleteJob(jobId)
            }
            else -> {
                // The else branch covers STARTED and any other status not named above.
                userViewModel?.checkJobStatus(jobId)
            }
        }
    }

    private fun retryJobCheck(jobId: String) {
        userViewModel?.checkJobStatus(jobId)
    }

    private fun observeJobStatus() {
        userViewModel?.jobStatus?.observe(viewLifecycleOwner) { handleJobStatus(it) }
    }

    private fun observeLoginSuccess() {
        userViewModel?.loginSuccess?.observe(viewLifecycleOwner) { handleLoginSuccess(it) }
    }

    private fun handleLoginSuccess(loginSuccess: Boolean) {
        when (freeTrialStatus) {
            FreeTrialStatus.PAUSED -> {
                // When PAUSED, opening the tabs waits in pendingAction rather than leaving this
                // screen.
                pendingAction = Runnable { openMainTabs() }
            }
            FreeTrialStatus.CANCELED -> {
                pendingAction = null
                // A login that finishes after the trial was CANCELED is logged out again, and no
                // deferred step is kept.
                userViewModel?.logout(true)
            }
            else -> {
                openMainTabs()
            }
        }
    }

    private fun observeNotFoundError() {
        userViewModel?.notFoundError?.observe(viewLifecycleOwner) { handleNotFoundError(it) }
    }

    private fun handleJobStatus(jobStatus: JobStatusWrapper) {
        when (freeTrialStatus) {
            FreeTrialStatus.PAUSED -> {
                pendingAction = Runnable { retryJobStatus(jobStatus) }
            }
            FreeTrialStatus.CANCELED -> {
                userViewModel?.let {
                    // Deletes whatever job id the ViewModel currently holds, or the empty string
                    // if it has none.
                    it.deleteJob(it.job?.value ?: "")
                }
            }
            else -> {
                loginWithJobStatus(jobStatus)
            }
        }
    }

    private fun retryJobStatus(jobStatus: JobStatusWrapper) {
        loginWithJobStatus(jobStatus)
    }

    private fun loginWithJobStatus(jobStatus: JobStatusWrapper) {
        // The else branch clears the cache a second time just before the user-info request.
        CacheModule.clearCache()
        // An empty token means no session yet: log in with the credentials from the job status.
        // Otherwise the session already exists, so only the user info is refreshed.
        if (AppState.getToken() == "") {
            try {
                // The !! operators throw if username or password is null, and the catch below
                // reports this as an error.
                userViewModel?.login(true, jobStatus.username!!, jobStatus.password!!)
            } catch (ex: Exception) {
                // The reported response must not carry the account password
                val response = Gson().toJsonTree(jobStatus, JobStatusWrapper::class.java).asJsonObject
                response.remove("password")
                CustomSentryManager.reportEvent(hashMapOf(Pair("Job", userViewModel?.job?.value ?: ""), Pair("Response", response.toString())), "CHECK JOB STATUS ERROR", null, SentryLevel.ERROR, SentryType.GLOBAL, ex)
                // Posting to trialRequestError sends the message through handleRequestError, which
                // hides progress and shows it.
                userViewModel?.trialRequestError?.value = UnknownError(getString(R.string.Message_CreateUserInternalServerError))
            }
        } else {
            CacheModule.clearCache()
            UserRepository.instance().getUserInfo(object: BaseRepository.APIResponse<UserResponse> {
                override fun onResponse(responseWrapper: ResponseWrapper<UserResponse>) {
                    // Opens the tabs whatever the response holds, because responseWrapper is not
                    // inspected.
                    openMainTabs()
                }
            })
        }
    }

    private fun handleNotFoundError(notFoundError: Boolean) {
        // The Boolean value is ignored; any emission cancels the deferred step and offers
        // registration.
        pendingAction = null
        hideProgress()
        val message = getString(R.string.Message_CreateUserInvalidParamsChoice)
        val positiveButton = getString(R.string.Action_Go)
        val neutralButton = getString(R.string.Common_Cancel)
        showConfirmDialog(message, positiveButton, neutralButton)
    }

    private fun observeRequestError() {
        userViewModel?.trialRequestError?.observe(viewLifecycleOwner) { handleRequestError(it) }
    }

    private fun handleRequestError(error: RequestError) {
        pendingAction = null
        hideProgress()
        // If the error has no message, nothing is shown, but progress has already been hidden.
        error.error?.let {
            if (AppState.getToken() != "") {
                // With a session, code 202 has its text replaced by the extend-plan message. For
                // example, code 202 shows PlanSelection_ExtendError, while code 500 shows the
                // server's own text.
                if (error.code != 202) {
                    showError(it)
                } else {
                    val errorMessage = getString(R.string.PlanSelection_ExtendError)
                    showError(errorMessage)
                }
            } else showError(it)
        }
    }

    private fun setListeners() {
        binding?.freeTrialButton?.setOnClickListener { onFreeTrialClick(it) }

        observeFreePlan()
        observeJob()
        observeJobStatus()
        observeNotFoundError()
        observeRequestError()
        observeLoginSuccess()
    }

    private fun onFreeTrialClick(v: View) {
        // Builds without the Play Store show the web sign-up page in a WebView, using the locale's
        // language. All other builds fetch the free plan.
        if (BuildUtil.isNoPlayStore) {
            context?.let {
                val url = getString(R.string.register_url, AppState.getLocale().language)
                val title = getString(R.string.SignUp)
                val intent = WebViewActivity.buildIntent(it, url, title)
                startActivity(intent)
            }
        } else {
            // Progress shown here is hidden by handleFreePlanResponse or by one of the error
            // handlers.
            showProgress()
            userViewModel?.fetchFreePlan()
        }
    }

    fun setWalkthroughPages(walkthroughFragments: List<WalkthroughFragment>?) {
        if (walkthroughFragments == null) return
        binding?.tutorialViewPager?.adapter = WalkthroughPagerAdapter(childFragmentManager, walkthroughFragments)
        // A limit equal to the page count keeps every walkthrough page created, so swiping never
        // rebuilds one.
        binding?.tutorialViewPager?.offscreenPageLimit = walkthroughFragments.size
        // The indicator is attached after the adapter is set, so it reads the final page count.
        binding?.pagerIndicator?.setViewPager(binding?.tutorialViewPager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping by the activity, not the fragment, lets LiveData values posted by the activity
        // or sibling fragments reach these observers.
        userViewModel = activity?.let { ViewModelProviders.of(it).get(UserViewModel::class.java) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSecondTutorialBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Observers are registered after the views exist, because their handlers touch binding and
        // show dialogs.
        setListeners()
    }

    private fun handleFreePlanResponse(freePlan: FreePlanResponse?) {
        this@SecondTutorialFragment.hideProgress()
        if (freePlan != null) {
            // prompt == true sends the user to plan selection with the response as the "plan"
            // extra. A false or null prompt starts the trial directly.
            if (freePlan.prompt == true) {
                val intent = Intent(context, PlanSelectionActivity::class.java)
                intent.putExtra("plan", freePlan)
                context?.startActivity(intent)
            } else {
                this@SecondTutorialFragment.startTrial()
            }

        } else {
            // A null plan means the fetch failed, and a long toast reports an internal server
            // error.
            context?.let { it.showCustomToast(R.string.Message_CreateUserInternalServerError, Toast.LENGTH_LONG) };
        }
    }

    private fun openMainTabs() {
        val intent = Intent(requireContext(), UIElements.TAB_BAR_ACTIVITY_CLASS)
        intent.putExtra("OPEN_UPGRADE", true)
        // CLEAR_TASK together with NEW_TASK removes the onboarding screens from the back stack, so
        // Back does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun openTermsPage(view: View) {
        val activity = requireActivity()
        val url = getString(R.string.legal_url)
        val title = getString(R.string.SettingsPage_TermsOfService)
        val intent = WebViewActivity.buildIntent(activity, url, title)
        startActivity(intent)
    }

    private fun openPrivacyPage(view: View) {
        val activity = requireActivity()
        val url = getString(R.string.privacy_policy_url)
        val title = getString(R.string.Settings_PrivacyPolicyTitle)
        val intent = WebViewActivity.buildIntent(activity, url, title)
        startActivity(intent)
    }

    private fun openRegisterPage() {
        val lang = LanguageUtil.getLanguage()
        // The language for the register URL comes from LanguageUtil here, while onFreeTrialClick
        // uses AppState's locale.
        val registerUrl = getString(R.string.register_url, lang)
        val uri = Uri.parse(registerUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Checking resolveActivity first avoids an ActivityNotFoundException when no app can open
        // the URL; an error is shown instead.
        if (intent.resolveActivity(requireContext().packageManager) != null)
            startActivity(intent)
        else showError(getString(R.string.activity_no_resolution_browser))
    }

    private fun setupTermsText() {
        // LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
        binding?.termsTextView?.movementMethod = LinkMovementMethod.getInstance()
        // Intro_Terms is filled with the two link labels. The same label strings are then passed
        // to makeLinks with the handler each should open.
        binding?.termsTextView?.text = getString(R.string.Intro_Terms, getString(R.string.SettingsPage_TermsOfService), getString(R.string.Settings_PrivacyPolicyTitle))
        binding?.termsTextView?.makeLinks(Pair(getString(R.string.SettingsPage_TermsOfService), View.OnClickListener {
            openTermsPage(it)
        }), Pair(getString(R.string.Settings_PrivacyPolicyTitle), View.OnClickListener {
            openPrivacyPage(it)
        }))
    }

    private fun showConfirmDialog(message: String, positiveButton: String, neutralButton: String) {
        AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(positiveButton) { dialog, which ->
                    openRegisterPage()
                    // The dialog is dismissed after the browser intent is fired. The neutral
                    // button only dismisses it.
                    dialog.dismiss()
                }
                .setNeutralButton(neutralButton) { dialog, which ->
                    dialog.dismiss()
                }.show()
    }
}
