/*
 * Builds the onboarding screen: a pager of four walkthrough pages, a terms line with tappable
 * Terms of Service and Privacy Policy links, a sign-up button and a login button. onViewCreated
 * first calls setupWalkthrough, which fills the pager, the terms text and the button labels, and
 * then setListeners, which wires the buttons. The click and focus handlers are companion functions
 * that receive the fragment explicitly. They open WebViewActivity pages or the plans activity, or
 * ask the hosting LoginActivity to show login. Builds without the Play Store replace the plans
 * flow with a web sign-up page.
 */
package com.android.vpn.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.OnboardingPlansActivity
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.adapters.WalkthroughPagerAdapter
import com.android.vpn.databinding.FragmentTutorialBinding
import com.android.vpn.utils.BuildUtil

class TutorialFragment : BaseFragment<FragmentTutorialBinding>() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTutorialBinding.inflate(inflater, container, false)
        // The !! holds because the binding was assigned on the line above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWalkthrough()
        setListeners()
    }

    private fun setupTermsText() {
        // Without LinkMovementMethod, clickable spans in the text would not receive taps.
        binding?.termsTextView?.movementMethod = LinkMovementMethod.getInstance()
        // Both link titles are inserted into the format string so that makeLinks can find the same
        // phrases afterwards.
        binding?.termsTextView?.text = getString(R.string.Intro_Terms,
            getString(R.string.SettingsPage_TermsOfService), getString(R.string.Settings_PrivacyPolicyTitle))

        // Each Pair maps one visible phrase, exactly as inserted above, to the handler that opens
        // its page.
        binding?.termsTextView?.makeLinks(
            Pair(getString(R.string.SettingsPage_TermsOfService), View.OnClickListener {
                openTermsOfService(this, it)
            }),
            Pair(getString(R.string.Settings_PrivacyPolicyTitle), View.OnClickListener {
                openPrivacyPolicy(this, it)
            })
        )
    }

    private fun setupWalkthroughPager(walkthroughFragments: List<WalkthroughFragment>?) {
        // A null list leaves the pager without an adapter or indicator.
        if (walkthroughFragments != null) {
            binding?.tutorialViewPager?.adapter = WalkthroughPagerAdapter(
                childFragmentManager,
                walkthroughFragments
            )
            // The limit equals the page count, 4 here, which keeps every page alive so swiping
            // back does not recreate them.
            binding?.tutorialViewPager?.offscreenPageLimit = walkthroughFragments.size
            // The indicator is attached only after the pager has its adapter.
            binding?.pagerIndicator?.setViewPager(binding?.tutorialViewPager)
        }
    }

    private fun setListeners() {
        binding?.freeTrialButton?.setOnClickListener {
            startFreeTrial(this, it)
        }

        binding?.goToLoginButton?.setOnClickListener {
            openLogin(this, it)
        }

        // The text turns white while the button is focused and returns to blue_dark when focus
        // leaves.
        binding?.goToLoginButton?.setOnFocusChangeListener { view, isFocused ->
            updateLoginButtonColor(this, view, isFocused)
        }
    }

    private fun setupWalkthrough() {
        // Pages appear in insertion order, but the drawable numbers differ: page 2 uses
        // ic_walkthrough_4 and page 4 uses ic_walkthrough_2.
        val walkthroughFragments = ArrayList<WalkthroughFragment>()

        walkthroughFragments.add(
            WalkthroughFragment.newInstance(
                R.drawable.ic_walkthrough_1,
                R.string.IntroPage_Title_1, R.string.IntroPage_Text_1, false
            )
        )

        walkthroughFragments.add(
            WalkthroughFragment.newInstance(
                R.drawable.ic_walkthrough_4,
                R.string.IntroPage_Title_2, R.string.IntroPage_Text_2, false
            )
        )

        walkthroughFragments.add(
            WalkthroughFragment.newInstance(
                R.drawable.ic_walkthrough_3,
                R.string.IntroPage_Title_3, R.string.IntroPage_Text_3, false
            )
        )

        walkthroughFragments.add(
            WalkthroughFragment.newInstance(
                R.drawable.ic_walkthrough_2,
                R.string.IntroPage_Title_4, R.string.IntroPage_Text_4, false
            )
        )

        setupWalkthroughPager(walkthroughFragments)
        setupTermsText()

        binding?.goToLoginButton?.setText(R.string.Onboard_ExistingUser)

        // Without the Play Store the button reads SignUp, matching the web registration path in
        // startFreeTrial.
        if (BuildUtil.isNoPlayStore) {
            binding?.freeTrialButton?.setText(R.string.SignUp)
        } else {
            binding?.freeTrialButton?.setText(R.string.Plans_StartFree)
        }
    }

    companion object {
        private fun openTermsOfService(fragment: TutorialFragment, view: View) {
            // Both legal pages open in WebViewActivity, with the URL and title taken from string
            // resources.
            fragment.startActivity(
                WebViewActivity.buildIntent(
                    fragment.requireActivity(),
                    fragment.getString(R.string.legal_url),
                    fragment.getString(R.string.SettingsPage_TermsOfService)
                )
            )
        }

        private fun openPrivacyPolicy(fragment: TutorialFragment, view: View) {
            fragment.startActivity(
                WebViewActivity.buildIntent(
                    fragment.requireActivity(),
                    fragment.getString(R.string.privacy_policy_url),
                    fragment.getString(R.string.Settings_PrivacyPolicyTitle)
                )
            )
        }

        private fun startFreeTrial(fragment: TutorialFragment, view: View) {
            // Builds without the Play Store open the register URL in WebViewActivity, formatted
            // with the current locale's language code, and do nothing if the fragment has no
            // context. Otherwise OnboardingPlansActivity is started, and requireContext throws if
            // the fragment is detached.
            if (BuildUtil.isNoPlayStore) {
                val context = fragment.context
                if (context != null) {
                    fragment.startActivity(
                        WebViewActivity.buildIntent(
                            context,
                            fragment.getString(R.string.register_url, AppState.getLocale().language),
                            fragment.getString(R.string.SignUp)
                        )
                    )
                }
            } else {
                fragment.startActivity(Intent(fragment.requireContext(), OnboardingPlansActivity::class.java))
            }
        }

        private fun openLogin(fragment: TutorialFragment, view: View) {
            val activity = fragment.activity
            // Only a hosting LoginActivity can switch to the login form; under any other activity
            // the tap does nothing.
            if (activity is LoginActivity) {
                activity.showLogin()
            }
        }

        private fun updateLoginButtonColor(fragment: TutorialFragment, view: View, isFocused: Boolean) {
            if (isFocused) {
                fragment.binding?.goToLoginButton?.setTextColor(Color.WHITE)
            } else {
                // The colour is resolved through requireContext, so the fragment must be attached.
                fragment.binding?.goToLoginButton?.setTextColor(ContextCompat.getColor(fragment.requireContext(),
                    R.color.blue_dark))
            }
        }
    }
}
