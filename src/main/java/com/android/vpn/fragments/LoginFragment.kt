/*
 * Runs the login screen. The login button is enabled only when both fields are non-empty after
 * trimming, and the credentials go to the activity-scoped UserViewModel. A success event opens the
 * tab bar activity, and error events undo the busy state. When the build has the Play Store, the
 * screen also queries the billing inventory. If a purchase exists, it shows a restore button, and
 * a successful restore is fed back into the same login call. View models are fetched in onCreate,
 * before onViewCreated attaches the field watchers, click listeners and observers.
 */
package com.android.vpn.fragments

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.android.billingclient.api.Purchase
import com.android.vpn.R
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.FragmentLoginBinding
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.SubscriptionUtil
import com.android.vpn.viewmodels.PurchaseViewModel
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.views.RestorePurchaseModal
import java.util.Locale

/**
 * Login page where the user have to enter his account password
 */
open class LoginFragment : BaseFragment<FragmentLoginBinding>() {

    /**
     * Taken from the host activity's ViewModelProvider, so it is shared with other fragments of
     * that activity. It stays null if the fragment has no activity in onCreate.
     */
    internal var userViewModel: UserViewModel? = null
    private var purchaseViewModel: PurchaseViewModel? = null
    private var subscriptionUtil: SubscriptionUtil? = null
    /**
     * Set only from the inventory callback, at the same moment the restore button becomes visible.
     * The restore paths that dereference it therefore run only after a purchase was found.
     */
    private var purchase: Purchase? = null

    private fun observeLoginSuccess() {
        UserViewModel.loginSuccess.observe(this, Observer { openTabBarActivity() })
    }

    private fun observeRequestError() {
        // Both error streams re-enable the buttons and hide progress, undoing what attemptLogin
        // and the restore confirmation set. A message is shown only when the error object carries
        // one.
        UserViewModel.loginRequestError.observe(this, Observer {
            setButtonsEnabled(true)
            hideProgress()
            if (it.error != null) {
                showError(it.error!!)
            }
        })
        purchaseViewModel?.restoreRequestError?.observe(this, Observer {
            setButtonsEnabled(true)
            hideProgress()
            if (it.error != null) {
                showError(it.error!!)
            }
        })
    }

    private fun observeRestoreEvents() {
        // A restore result is a pair that is passed straight to login as the username (first) and
        // the password (second).
        purchaseViewModel?.restore?.observe(this, Observer {
            hideProgress()
            if (it != null) {
                userViewModel?.login(false, it.first, it.second)
            }
        })
        // The emitted value is handed to the modal's show call. The password the user enters
        // re-runs restorePurchase for the same stored purchase.
        purchaseViewModel?.openRestorePurchaseModal?.observe(this, Observer {
            hideProgress()
            RestorePurchaseModal.alert(requireContext()) { password ->
                showProgress()
                purchaseViewModel?.restorePurchase(purchase!!, password)
            }.show(it)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userViewModel = activity?.run {
            ViewModelProviders.of(this).get(UserViewModel::class.java)
        }
        purchaseViewModel = activity?.run {
            ViewModelProviders.of(this).get(PurchaseViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        binding?.loginUsername?.removeTextChangedListener(textWatcher)
        binding?.loginPassword?.removeTextChangedListener(textWatcher)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added here and removed in onDestroyView, so each recreated view gets exactly one watcher
        // per field.
        binding?.loginUsername?.addTextChangedListener(textWatcher)
        binding?.loginPassword?.addTextChangedListener(textWatcher)
        //Try to retrieve the purchases
        if (!BuildUtil.isNoPlayStore) {
            // Every outcome of the billing connection ends in unbind: not supported, no data, or
            // inventory fetched.
            subscriptionUtil = SubscriptionUtil(object : SubscriptionUtil.BillingServiceListener {
                override fun onNotSupported() {
                    subscriptionUtil?.unbind()
                }

                override fun onServiceConnected() {
                    subscriptionUtil?.getInventory(object : SubscriptionUtil.InventoryListener {
                        override fun onInventoryFetched(purchasedItems: List<Purchase>) {
                            // Expects a non-empty list and keeps only its first purchase.
                            purchase = purchasedItems[0]
                            binding?.restoreButton?.visibility = View.VISIBLE
                            subscriptionUtil?.unbind()
                        }

                        override fun onNoData() {
                            subscriptionUtil?.unbind()
                        }
                    })
                }
            })
        }


        setListeners()
        observeLoginSuccess()
        observeRequestError()
        observeRestoreEvents()
    }

    private val textWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        // The login button is re-evaluated after every edit of either field. For example, username
        // "  " with password "x" trims to "" and "x", so the button stays disabled.
        override fun afterTextChanged(s: Editable) {
            try {
                val username = binding?.loginUsername?.text.toString().trim()
                val password = binding?.loginPassword?.text.toString().trim()

                binding?.loginButton?.isEnabled = username.isNotEmpty() && password.isNotEmpty()
            } catch (e: NullPointerException) {

            }

        }
    }

    private fun setListeners() {
        binding?.loginButton?.setOnClickListener {
            attemptLogin()
        }

        binding?.forgotPasswordButton?.setOnClickListener {
            openForgotPasswordPage()
        }

        binding?.backButton?.setOnClickListener { goBack() }

        binding?.restoreButton?.setOnClickListener {
            showRestorePurchaseDialog()
        }
    }

    /**
     * Asks for confirmation before restoring. On Yes, both buttons stay disabled until the restore
     * result or the restore error observer fires.
     */
    private fun showRestorePurchaseDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.SettingsPage_RestorePurchaseDescription))
            .setPositiveButton(getString(R.string.Common_Yes)) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
                showProgress()
                setButtonsEnabled(false)
                purchaseViewModel?.restorePurchase(purchase!!)
            }.setNegativeButton(getString(R.string.Common_No)) { it: DialogInterface, _: Int ->
                it.dismiss()
            }.show()
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        binding?.loginButton?.isEnabled = enabled
        binding?.restoreButton?.isEnabled = enabled
    }

    private fun openForgotPasswordPage() {
        context?.let {
            // The URL format argument is always the English language code, "en", whatever the
            // device locale.
            val url = getString(R.string.forgot_pass_url, Locale.ENGLISH.language)
            val title = getString(R.string.Action_ForgotPassword)

            startActivity(WebViewActivity.buildIntent(it, url, title))
        }
    }

    private fun goBack() {
        activity?.supportFragmentManager?.popBackStackImmediate()
    }

    private fun openTabBarActivity() {
        activity?.apply {
            val intent = Intent(this, UIElements.TAB_BAR_ACTIVITY_CLASS)
            this@LoginFragment.startActivity(intent)
            // Finishing the host activity removes the login screen from the back stack after the
            // tab bar activity starts.
            finish()
        }
    }

    /**
     * The raw field text is sent. Trimming only decides whether the button is enabled.
     */
    private fun attemptLogin() {
        setButtonsEnabled(false)
        showProgress()
        userViewModel?.login(false,
            binding?.loginUsername?.text.toString(),
            binding?.loginPassword?.text.toString())
    }
}
