/*
 * Runs the contact-support form, where the user gives an email, a title and a description. A
 * description passed in through buildIntent is filled in when the screen opens. The activity
 * observes LiveData held on SupportViewModel's companion, so that state is shared rather than
 * owned by one view model instance; its callbacks fill the email field, set field errors and react
 * to the send result. Pressing send first validates the three fields, then asks for confirmation
 * in a dialog, shows progress and calls sendTicket. Only a successful ticket sets RESULT_OK and
 * closes the screen.
 */
package com.android.vpn.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityContactSupportBinding
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.utils.SnackbarUtil
import com.android.vpn.viewmodels.SupportViewModel
import com.android.vpn.views.showCustomToast

class ContactSupportActivity : BaseActivity<ActivityContactSupportBinding?>() {
    /**
     * Stays null until onCreate fetches it, and showSendConfirmation does nothing while it is
     * null.
     */
    private var viewModel: SupportViewModel? = null
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactSupportBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        // The caller sees a cancelled result unless handleTicketResult later replaces it with
        // RESULT_OK after a successful send.
        setResult(RESULT_CANCELED)

        // Create ViewModel
        viewModel = ViewModelProviders.of(this).get(SupportViewModel::class.java)
        var body: String? = ""
        // Check if we have Intent Extras
        if (intent != null && intent.extras != null) {
            // The "" default leaves the description empty when the extras lack BODY_TEXT.
            body = intent.extras!!.getString(BODY_TEXT, "")
            binding?.reportDescription?.setText(body)
        }
        // The back button is hidden, so the action button, which calls close(), is the visible way
        // to leave.
        actionBar?.backButton?.visibility = View.GONE
        actionBar?.actionButton?.visibility = View.VISIBLE
        actionBar?.title?.setText(R.string.ContactSupportPage_Title)
        binding?.sendButton?.setOnClickListener { v: View? -> showSendConfirmation() }
        actionBar?.actionButton?.setOnClickListener { v: View? -> close() }
        observeEmail()
        observeEmailError()
        observeTitleError()
        observeDescriptionError()
        observeTicketSent()
        // The reply comes back through the email LiveData observed above and is handled by
        // onEmailReceived.
        viewModel?.getEmail()
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard when the screen pauses; any exception is swallowed so pausing
        // goes on regardless.
        try {
            val inputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            val view = currentFocus
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The showQuit flag is ignored and every error is shown as a snackbar.
     */
    override fun showError(msg: String, showQuit: Boolean) {
        SnackbarUtil.showSnackBar(this, msg)
    }

    private fun close() {
        finish()
    }

    /**
     * After the email is filled in, focus moves to the title so the user starts at the next field.
     */
    fun fillEmail(user: String) {
        binding?.userEmail?.setText(user)
        binding?.userEmail?.clearFocus()
        binding?.reportTitle?.requestFocus()
    }

    fun observeEmail() {
        // Each observer is tied to this activity's lifecycle, so its callbacks stop once the
        // activity is destroyed.
        SupportViewModel.Companion.email.observe(
            this
        ) { responseWrapper ->
            onEmailReceived(
                this,
                responseWrapper
            )
        }
    }

    fun observeEmailError() {
        SupportViewModel.Companion.emailError.observe(
            this
        ) { emailError -> showEmailError(this, emailError) }
    }

    fun observeTitleError() {
        SupportViewModel.Companion.titleError.observe(
            this
        ) { titleError -> showTitleError(this, titleError) }
    }

    fun observeDescriptionError() {
        SupportViewModel.Companion.descriptionError.observe(
            this
        ) { titleDescription -> showDescriptionError(this, titleDescription) }
    }

    fun observeTicketSent() {
        SupportViewModel.Companion.ticketSent.observe(
            this
        ) { success -> handleTicketResult(this, success) }
    }

    private fun showSendConfirmation() {
        if (viewModel == null) {
            return
        }
        // The confirmation dialog is shown only when validateInput accepts the three current field
        // texts.
        if (viewModel!!.validateInput(
                binding?.userEmail?.text.toString(),
                binding?.reportTitle?.text.toString(),
                binding?.reportDescription?.text.toString()
            )
        ) {
            // OK sends the ticket through onSendConfirmed, while the cancel button, labelled from
            // the OpenVPN library's resources, does nothing.
            AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.SupportAttachLogs)
                .setCancelable(true)
                .setPositiveButton(R.string.Common_OK) { di: DialogInterface, i: Int ->
                    onSendConfirmed(
                        this,
                        di,
                        i
                    )
                }
                .setNegativeButton(
                    de.blinkt.openvpn.R.string.cancel
                ) { di: DialogInterface, i: Int ->
                    onSendCancelled(
                        di,
                        i
                    )
                }
                .show()
        }
    }

    companion object {
        private const val BODY_TEXT = "BODY_TEXT"
        /**
         * The body is stored under BODY_TEXT, the same key onCreate reads it back from.
         */
        fun buildIntent(context: Context, body: String): Intent {
            val intent = Intent(context, ContactSupportActivity::class.java)
            intent.putExtra(BODY_TEXT, body)
            return intent
        }

        private fun showEmailError(
            activity: ContactSupportActivity,
            emailError: String
        ) {
            activity.binding?.userEmail?.error = emailError
        }

        private fun showTitleError(
            activity: ContactSupportActivity,
            titleError: String
        ) {
            activity.binding?.reportTitle?.error = titleError
        }

        private fun showDescriptionError(
            activity: ContactSupportActivity,
            description: String
        ) {
            activity.binding?.reportDescription?.error = description
        }

        private fun onEmailReceived(
            activity: ContactSupportActivity,
            emailWrapper: ResponseWrapper<String>
        ) {
            // A null payload leaves the email field as it is.
            val email = emailWrapper.data
            if (email != null) {
                activity.fillEmail(email)
            }
        }

        private fun onSendConfirmed(
            activity: ContactSupportActivity,
            dialog: DialogInterface,
            which: Int
        ) {
            // The progress indicator shown here is hidden again in handleTicketResult, whether the
            // send succeeds or fails.
            activity.showProgress(
                activity.getString(R.string.MainPage_Loading)
            )
            val model: SupportViewModel? = activity.viewModel
            model?.sendTicket(
                activity.binding?.userEmail?.text.toString(),
                activity.binding?.reportTitle?.text.toString(),
                activity.binding?.reportDescription?.text.toString(),
                AppState.getUser().type ?: ""
            )
        }

        private fun onSendCancelled(dialog: DialogInterface, which: Int) {
            // Intentionally empty
        }

        private fun handleTicketResult(
            activity: ContactSupportActivity,
            success: Boolean
        ) {
            activity.hideProgress()
            if (success) {
                // The result is set before finish so that the caller receives RESULT_OK.
                activity.setResult(RESULT_OK)
                activity.showCustomToast(
                    R.string.ContactSupportPage_SubmitSuccess,
                    Toast.LENGTH_LONG
                )
                activity.finish()
            } else {
                // On failure the screen stays open, so the text the user entered is kept for
                // another try.
                activity.showError(
                    activity.getString(R.string.ContactSupportPage_SubmitError)
                )
            }
        }
    }
}
