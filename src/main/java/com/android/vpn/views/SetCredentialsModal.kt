/*
 * Shows a non-cancellable dialog that collects a username, password, optional email and password
 * confirmation, checks them locally, then sends them through CredentialsRepository. `alert` builds
 * the modal and stores the activity and success callback, `show` displays it and wires the
 * buttons, and a passing `validateFields` leads to `submitCredentials`. The response handler
 * either reports an error through the activity, marks a single field, or on code 200 hands the
 * field values to the callback. `dismissModal` closes the dialog and drops all three references,
 * so an instance is meant to be used once.
 */
package com.android.vpn.views

import android.app.Dialog
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.android.vpn.R
import com.android.vpn.activities.BaseActivity
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.CredentialsRepository

class SetCredentialsModal {
    /**
     * Set by `alert` and cleared by `dismissModal`; every later use is null-safe, so calls after
     * dismissal do nothing.
     */
    private var dialog: Dialog? = null
    private var activity: BaseActivity<*>? = null
    private var callback: ((String, String, String) -> Unit)? = null

    /**
     * Shows progress until the response arrives; the email is passed as null when the field's text
     * is null.
     */
    private fun submitCredentials(username: String, password: String, email: String?) {
        activity?.apply { showProgress() }

        CredentialsRepository.instance().setCredentials(username, password, email, object :
            BaseRepository.APIResponse<JobStatusWrapper> {
            override fun onResponse(responseWrapper: ResponseWrapper<JobStatusWrapper>) {
                activity?.apply { hideProgress() }
                val requestError = responseWrapper.error
                // Request-level errors only show a message and leave the dialog open, so the user
                // can press save again.
                if (requestError != null && requestError.code != null) {
                    when (requestError.code?.toInt()) {
                        //resource is incomplete or improperly formed.
                        400 -> activity?.apply { showError(getString(R.string.Message_CreateUserUnableToProcessError)) }
                        //Internal server error.
                        500 -> activity?.apply { showError(getString(R.string.code_500)) }
                        //The server is unavailable.
                        503 -> activity?.apply { showError(getString(R.string.code_503)) }
                        //There is a problem in processing the request.
                        else -> activity?.apply { showError(getString(R.string.Message_CreateUserUnableToProcessError)) }
                    }
                } else {
                    // A response with neither an error nor data is treated as a failure and closes
                    // the modal.
                    if (responseWrapper.data == null) {
                        activity?.apply {
                            showError(getString(R.string.Message_CreateUserUnableToProcessError))
                        }
                        dismissModal()
                    } else with(responseWrapper.data!!) {
                        // A non-null `errorType` takes precedence over `code`; types other than 1,
                        // 2 and 3 fall through with no message and the dialog stays open.
                        if (errorType != null) {
                            val etype = errorType
                            val ecode = errorCode
                            val emsg = errorMessage
                            when (etype) {
                                1, 2 -> { //failures
                                    activity?.apply {
                                        showError(getString(R.string.Message_CreateUserUnableToProcessError))
                                    }
                                    dismissModal()
                                }
                                3 -> { //validation error
                                    // Codes 1 and 2 end the flow with the server message, or the
                                    // generic text when it is null. Codes 3 to 5 only mark the
                                    // matching field and keep the dialog open for correction. Any
                                    // other code does nothing.
                                    when (ecode) {
                                        1 -> {
                                            activity?.apply {
                                                showError(emsg ?: getString(R.string.Message_CreateUserUnableToProcessError))
                                            }
                                            dismissModal()
                                        }
                                        2 -> {
                                            activity?.apply {
                                                showError(emsg ?: getString(R.string.Message_CreateUserUnableToProcessError))
                                            }
                                            dismissModal()
                                        }
                                        3 -> dialog?.findViewById<EditText>(R.id.usernameEditText)?.apply {
                                            error = emsg ?: "Invalid username"
                                        }
                                        4 -> dialog?.findViewById<EditText>(R.id.passwordEditText)?.apply {
                                            error = emsg ?: "Invalid password"
                                        }
                                        5 -> dialog?.findViewById<EditText>(R.id.emailEditText)?.apply {
                                            error = emsg ?: "Invalid email"
                                        }
                                    }
                                }
                            }
                        } else {
                            // Without an error type, only code 200 counts as success; any other
                            // code leaves the dialog open with the progress already hidden.
                            if (code == 200) {
                                val usernameEditText = dialog?.findViewById<EditText>(R.id.usernameEditText)
                                val passwordEditText = dialog?.findViewById<EditText>(R.id.passwordEditText)
                                val emailEditText = dialog?.findViewById<EditText>(R.id.emailEditText)
                                // The values are read from the fields when the response arrives,
                                // not from the arguments sent, and an absent email becomes an
                                // empty string, so the callback never receives null.
                                callback?.invoke(usernameEditText?.text.toString(),
                                    passwordEditText?.text.toString(),
                                    emailEditText?.text?.toString() ?: "")
                                dismissModal()
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Checks every field in one pass, setting or clearing each field's error, so all problems show
     * at once. It returns true only when the username and both passwords are filled, the email is
     * either empty or matches the platform email pattern, and the two passwords are equal.
     */
    private fun validateFields(dialog: Dialog): Boolean {
        val emailEditText = dialog.findViewById<EditText>(R.id.emailEditText)
        val usernameEditText = dialog.findViewById<EditText>(R.id.usernameEditText)
        val passwordEditText = dialog.findViewById<EditText>(R.id.passwordEditText)
        val confirmPasswordEditText = dialog.findViewById<EditText>(R.id.confirmPasswordEditText)
        var ok = true

        if (TextUtils.isEmpty(usernameEditText.text)) {
            usernameEditText.error = dialog.context.getString(R.string.Login_ValidationNoUsername)
            ok = false
        } else {
            usernameEditText.error = null
        }

        // The email is optional: an empty field clears any earlier error and does not fail
        // validation.
        if (TextUtils.isEmpty(emailEditText.text)) {
            emailEditText.error = null
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.text).matches()) {
            emailEditText.error = dialog.context.getString(R.string.ContactSupportPage_ValidationInvalidEmail)
            ok = false
        } else {
            emailEditText.error = null
        }

        if (TextUtils.isEmpty(passwordEditText.text)) {
            passwordEditText.error = dialog.context.getString(R.string.Login_ValidationNoPassword)
            ok = false
        } else {
            passwordEditText.error = null
        }
        if (TextUtils.isEmpty(confirmPasswordEditText.text)) {
            confirmPasswordEditText.error = dialog.context.getString(R.string.Login_ValidationNoPassword)
            ok = false
        } else {
            confirmPasswordEditText.error = null
        }

        // Passwords are compared only after all single-field checks pass. A mismatch is reported
        // on the password field, not the confirmation field.
        if (ok) {
            if (passwordEditText.text.toString() != confirmPasswordEditText.text.toString()) {
                passwordEditText.error = dialog.context.getString(R.string.Common_PaswordsDoNotMatch)
                ok = false
            } else {
                passwordEditText.error = null
            }
        }

        return ok
    }

    /**
     * Dismisses the dialog first, then clears the stored activity, dialog and callback, so pending
     * response handling after this point finds nulls and has no effect.
     */
    fun dismissModal() {
        dialog?.dismiss()
        activity = null
        dialog = null
        callback = null
    }

    companion object{
        /**
         * `setCancelable(false)` means only the cancel button or a terminal server response closes
         * the dialog. The caller must still call `show` on the returned modal.
         */
        fun alert(activity: BaseActivity<*>, success: (usernameString: String, passwordString: String, emailString: String) -> Unit): SetCredentialsModal{
            val modal = SetCredentialsModal()
            modal.dialog = AlertDialog
                .Builder(activity)
                .setView(R.layout.dialog_set_credentials)
                .setCancelable(false)
                .create()
            modal.activity = activity
            modal.callback = success
            return modal
        }
    }

    /**
     * The field and button lookups come after `dialog?.show()` because the dialog's layout is
     * installed when it is first shown. Before that, the lookups would return null.
     */
    fun show(){
        dialog?.show()

        val emailEditText = dialog?.findViewById<EditText>(R.id.emailEditText)
        val usernameEditText = dialog?.findViewById<EditText>(R.id.usernameEditText)
        val passwordEditText = dialog?.findViewById<EditText>(R.id.passwordEditText)

        // The field references captured here are reused on every save press, and each press
        // validates again before submitting.
        dialog?.findViewById<Button>(R.id.btn_save)?.setOnClickListener {
            val submitted = validateFields(dialog!!)
            if (submitted) {
                submitCredentials(usernameEditText?.text.toString(),
                    passwordEditText?.text.toString(),
                    emailEditText?.text?.toString())
            }
        }
        dialog?.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            dismissModal()
        }
    }

}
