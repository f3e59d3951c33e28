/*
 * Wraps a non-cancelable AlertDialog that asks for a new password twice and hands it to a
 * callback. Build it with alert, which creates the dialog and stores the callback, then call show.
 * On a valid save the password goes to the callback and dismiss drops both references, so the
 * instance cannot be reused afterwards.
 */
package com.android.vpn.views

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.vpn.R

class RestorePurchaseModal {
    /**
     * Stays null until alert assigns it and becomes null again after dismiss, at which point show
     * does nothing.
     */
    private var dialog: Dialog? = null
    private var successCallback: ((String) -> Unit)? = null

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
        successCallback = null
    }

    /**
     * Checks both fields for emptiness before returning, so both errors can show at once. The
     * match test runs only when both are filled, and a mismatch such as "abc" against "abd" marks
     * the first field only.
     */
    private fun validatePasswords(dialog: Dialog): Boolean {
        val password = dialog.findViewById<EditText>(R.id.passwordEditText)
        val confirm = dialog.findViewById<EditText>(R.id.confirmPasswordEditText)
        var isOk = true
        if (TextUtils.isEmpty(password.text)) {
            password.error = dialog.context.getString(R.string.Login_ValidationNoPassword)
            isOk = false
        } else {
            password.error = null
        }
        if (TextUtils.isEmpty(confirm.text)) {
            confirm.error = dialog.context.getString(R.string.Login_ValidationNoPassword)
            isOk = false
        } else {
            confirm.error = null
        }

        if(isOk) {
            if (password.text.toString() != confirm.text.toString()) {
                password.error = dialog.context.getString(R.string.Common_PaswordsDoNotMatch)

                return false
            } else {
                password.error = null
            }
        }

        return isOk
    }

    @SuppressLint("SetTextI18n")
    fun show(username: String) {
        // The dialog is shown before the lookups because an AlertDialog inflates its setView
        // layout when it is first shown, so earlier findViewById calls would return null.
        dialog?.show()
        val passwordEditText = dialog?.findViewById<EditText>(R.id.passwordEditText)
        val usernameTextView = dialog?.findViewById<TextView>(R.id.usernameField)
        usernameTextView?.text = dialog?.context?.getString(R.string.SetAccountCredentials_YourUsername) + " " + username

        dialog?.findViewById<Button>(R.id.btn_save)?.setOnClickListener {
            if(validatePasswords(this.dialog!!)) {
                // The callback runs before dismiss because dismiss clears successCallback. An
                // empty field cannot reach this point because validation rejects it.
                successCallback?.invoke(passwordEditText?.text?.toString() ?: "")
                dismiss()
            }
        }

        dialog?.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun alert(context: Context, success: (password: String) -> Unit): RestorePurchaseModal {
            val modal = RestorePurchaseModal()
            // Because the dialog is not cancelable, back or an outside touch cannot close it, and
            // only the save and cancel buttons end it.
            modal.dialog = AlertDialog.Builder(context)
                .setView(R.layout.dialog_restore_purchase)
                .setCancelable(false)
                .create()
            modal.successCallback = success
            return modal
        }
    }
}
