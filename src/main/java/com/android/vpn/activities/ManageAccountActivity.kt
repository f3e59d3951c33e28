/*
 * Shows the signed-in user's account details and handles three account actions: managing
 * subscriptions, deleting the account and setting login credentials. onCreate inflates the binding
 * and gets the UserViewModel, then bindAccountDetails fills the fields from AppState's user and
 * hides rows that the user's flags turn off. It also wires the click handlers and registers
 * observers on the view model's LiveData. Deletion passes two confirmation dialogs before the view
 * model is called; a successful delete triggers logout, and logout clears the task to
 * LoginActivity. Setting credentials logs out and logs back in with the new username and password,
 * and a successful login clears the task to the main tab activity.
 */
package com.android.vpn.activities

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.constants.UIElements
import com.android.vpn.databinding.ActivityManageAccountBinding
import com.android.vpn.retrofit.CacheModule
import com.android.vpn.utils.LogUtil
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.views.AppTextView
import com.android.vpn.views.CredentialsInfoModal
import com.android.vpn.views.InfoModal
import com.android.vpn.views.SetCredentialsModal
import com.android.vpn.views.showCustomToast
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

class ManageAccountActivity : BaseActivity<ActivityManageAccountBinding>() {
    /**
     * Stays null until onCreate assigns it; every use goes through a safe call, so any call made
     * before then does nothing.
     */
    private var userViewModel: UserViewModel? = null

    private fun bindAccountDetails() {
        val user = AppState.getUser()
        var expires = user.expiresAt
        // A username longer than 32 characters hides its row; a null username counts as length 0
        // and stays shown.
        if ((user.username?.length ?: 0) > 32) {
            binding?.usernameField?.visibility = View.GONE
            binding?.usernameDivider?.visibility = View.GONE
        }
        if (!user.isInAppEnabled) {
            binding?.subscriptionCenterField?.visibility = View.GONE
            binding?.subscriptionDivider?.visibility = View.GONE
        }
        if (!user.showAccountDeleteOption) {
            binding?.deleteAccount?.visibility = View.GONE
            binding?.deleteDivider?.visibility = View.GONE
        }
        // The credentials row's banner is always made visible with "!", even when the whole row is
        // hidden just below.
        val banner = binding?.credentialsCenterField?.findViewById<AppTextView>(R.id.banner)
        banner?.visibility = View.VISIBLE
        banner?.text = "!"
        if (!user.canSetCredentials) {
            binding?.credentialsCenterField?.visibility = View.GONE
            binding?.credentialsDivider?.visibility = View.GONE
        }
        binding?.planField?.setDescription(user.type)
        binding?.usernameField?.setDescription(user.username)
        // If expires equals the "not available" text, the expired title is shown. Otherwise it
        // must parse as an ISO date-time without milliseconds and is reformatted as day, short
        // month and year in the app's locale.
        try {
            if (!TextUtils.equals(expires, MyApplication.get().getString(R.string.UpgradePage_na))) {
                val dt = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(expires)
                expires = dt.toString(DateTimeFormat.forPattern("dd MMM YYYY").withLocale(AppState.getLocale()))
                // A past date shows the expired title with its "!" removed, while a future date
                // shows the formatted date.
                if (dt.isBeforeNow) binding?.expiryField?.setDescription(getString(R.string.PaidPlanExpiredDialog_Title_Text)
                    .replace("!", "")) else binding?.expiryField?.setDescription(expires)
            } else {
                binding?.expiryField?.setDescription(getString(R.string.PaidPlanExpiredDialog_Title_Text))
            }
        } catch (e: Exception) {
            // Any parse failure is only logged, which leaves the expiry field with whatever
            // description it already had.
            LogUtil.e("Expired date format failure $expires")
        }
        binding?.subscriptionCenterField?.setOnClickListener {
            openSubscriptionsPage()
        }
        binding?.deleteAccount?.setOnClickListener {
            requestAccountDeletion()
        }
        binding?.credentialsCenterField?.setOnClickListener {
            InfoModal.showPrivacyAlert(this@ManageAccountActivity) {
                showSetCredentialsModal()
            }
        }
        // On success the progress indicator is shown again for the logout request; on failure an
        // error is shown and the user stays here.
        userViewModel?.deleteAccount?.observe(this, Observer { deleteSuccess: Boolean ->
            hideProgress()
            if (deleteSuccess) {
                showProgress()
                userViewModel?.logout()
            } else {
                val error = getString(R.string.Settings_DeleteAccountError)
                showError(error)
            }
        })
        // logoutSuccess belongs to the UserViewModel class rather than this instance, and any
        // emitted value, true or false, leads to login.
        UserViewModel.logoutSuccess.observe(this, Observer { logout: Boolean ->
            hideProgress()
            navigateToLogin()
        })
        // The emitted login value is ignored, so any emission navigates to the main activity.
        userViewModel?.loginSuccess?.observe(this, Observer { login: Boolean ->
            hideProgress()
            navigateToMainActivity()
        })
    }

    private fun navigateToLogin() {
        val appTabBar = Intent(this, LoginActivity::class.java)
        // Clear task removes all the other activities from the back stack
        appTabBar.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(appTabBar)
    }

    private fun navigateToMainActivity() {
        // The same flags as navigateToLogin replace the whole back stack with the tab bar
        // activity.
        val intent = Intent(this@ManageAccountActivity, UIElements.TAB_BAR_ACTIVITY_CLASS)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Users flagged for redirect are sent to a web settings page. All other users first confirm
     * here and then pass the subscription check dialog before deletion.
     */
    fun requestAccountDeletion() {
        if (AppState.getUser().canDeleteRedirect) {
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://member.provider.example/en/settings")),
                )
            } catch (e: ActivityNotFoundException) {
                // Shown when no installed app can open the web link.
                this@ManageAccountActivity.showCustomToast(R.string.activity_no_resolution_browser, Toast.LENGTH_LONG)
            }
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.Menu_DeleteAccount)
                .setMessage(R.string.Settings_ConfirmAccountDelete).setCancelable(false)
                .setPositiveButton(R.string.Common_OK) { dialog: DialogInterface?, _: Int ->
                    dialog?.dismiss()
                    // The first dialog is dismissed before the second opens, so only one
                    // confirmation is on screen at a time.
                    showSubscriptionCheckDialog()
                }
                .setNegativeButton(R.string.Common_No) { _: DialogInterface?, _: Int -> }
                .show()
        }
    }

    /**
     * Proceed deletes, Cancel does nothing, and the neutral button opens subscription management
     * instead of deleting.
     */
    private fun showSubscriptionCheckDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.Menu_DeleteAccount)
            .setMessage(R.string.Settings_CheckSubsBeforeDelete).setCancelable(false)
            .setPositiveButton(R.string.Common_Proceed) { _: DialogInterface?, _: Int ->
                confirmDeleteAccount()
            }
            .setNegativeButton(R.string.Common_Cancel) { _: DialogInterface?, _: Int -> }
            .setNeutralButton(R.string.Common_ManageSubscriptions) { _: DialogInterface?, _: Int ->
                openSubscriptionsPage()
            }.show()
    }

    private fun confirmDeleteAccount() {
        // The progress indicator stays up until the deleteAccount observer hides it.
        showProgress()
        userViewModel?.deleteAccount()
    }

    /**
     * Tries the store app's market URI first, falls back to the web subscriptions page, and shows
     * a toast only if neither can be opened.
     */
    fun openSubscriptionsPage()  {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://subscriptions?package=com.example.vpnapp"),
                ),
            )
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        android.net.Uri.parse(
                            "https://play.google.com/store/account/subscriptions?&package=com.example.vpnapp",
                        ),
                    ),
                )
            } catch (e2: ActivityNotFoundException) {
                this@ManageAccountActivity.showCustomToast(R.string.activity_no_resolution_browser, Toast.LENGTH_LONG)
            }
        }
    }

    /***
     * Binds the listeners to the action bar components
     */
    private fun bindActionListeners() {
        actionBar?.backButton?.setOnClickListener {
            // The back button closes this screen without any other action.
            finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageAccountBinding.inflate(
            layoutInflater,
        )
        // The non-null assertion holds because binding was assigned just above.
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        // The view model must exist before bindAccountDetails runs, or its observer registrations
        // would be skipped silently by the safe calls.
        userViewModel = ViewModelProviders.of(this).get(
            UserViewModel::class.java,
        )
        actionBar?.title?.setText(R.string.Settings_ManageAccount)


        bindActionListeners()
        bindAccountDetails()
    }


    private fun showSetCredentialsModal() {
        // The callback receives the new username, password and account email once the user submits
        // the credentials form.
        SetCredentialsModal.alert(
            this,
        ) { username: String, password: String, accountEmail: String ->
            val message: String
            // A non-empty account email selects the third message string; an empty one selects the
            // second.
            message = if (accountEmail.isNotEmpty()) {
                getString(R.string.SetAccountCredentials_Message3)
            } else {
                getString(R.string.SetAccountCredentials_Message2)
            }

            // The username label is wrapped in bold tags and followed by the new username.
            val credentials = "<b>" + getString(R.string.SetAccountCredentials_YourUsername) + "</b> " + username

            CredentialsInfoModal.showModal(
                this,
                getString(R.string.Common_Congratulations),
                getString(R.string.SetAccountCredentials_Message1),
                credentials,
                message,
                getString(R.string.Account_StoredCredentials),
            ) {
                // After the user acknowledges, the cache is cleared, the old session is logged out
                // and the new credentials are used to log in, which the loginSuccess observer
                // turns into navigation.
                CacheModule.clearCache()
                userViewModel?.logout(true)
                showProgress()
                userViewModel?.login(trial = false, username = username, password = password)
            }
        }.show()
    }
}
