/*
 * Loads a support email, submits support tickets through SupportRepository and validates the
 * ticket form. Every result and per-field error message is published through LiveData in the
 * companion object, which every instance shares.
 */
package com.android.vpn.viewmodels

import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.ViewModel
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.repositories.BaseRepository.APIResponse
import com.android.vpn.repositories.SupportRepository

class SupportViewModel : ViewModel() {

    companion object {
        var email = VolatileLiveData<ResponseWrapper<String>>()
        var emailError: VolatileLiveData<String> = VolatileLiveData()
        var titleError: VolatileLiveData<String> = VolatileLiveData()
        var descriptionError: VolatileLiveData<String> = VolatileLiveData()
        var ticketSent: VolatileLiveData<Boolean> = VolatileLiveData()

    }

    fun getEmail() {
        SupportRepository.instance().getEmail(object : APIResponse<String> {
            override fun onResponse(responseWrapper: ResponseWrapper<String>) {
                // The whole wrapper is published, so observers see any error as well as the data.
                email.value = responseWrapper
            }
        })
    }

    fun sendTicket(
            email: String,
            title: String,
            description: String,
            userRole: String,
            sendLogs: Boolean = true
    ) {
        SupportRepository.instance().sendSupportTicket(email, title, description, userRole, object : APIResponse<Boolean> {
            override fun onResponse(responseWrapper: ResponseWrapper<Boolean>) {
                // Only an explicit true counts as sent; null or false data both publish false.
                ticketSent.value = responseWrapper.data == true
            }
        }, sendLogs)
    }

    /**
     * Checks every field in one pass so all error messages are set together, and returns false if
     * any field fails. An empty email gets the no-email message and skips the format check.
     */
    fun validateInput(email: String, title: String, description: String): Boolean {
        var valid = true
        if (TextUtils.isEmpty(email)) {
            emailError.value = MyApplication.get().getString(R.string.ContactSupportPage_ValidationNoEmail)
            valid = false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailError.value = MyApplication.get().getString(R.string.ContactSupportPage_ValidationInvalidEmail)
            valid = false
        }
        if (TextUtils.isEmpty(title)) {
            titleError.value = MyApplication.get().getString(R.string.ContactSupportPage_ValidationTitle)
            valid = false
        }
        if (TextUtils.isEmpty(description)) {
            descriptionError.value = MyApplication.get().getString(R.string.ContactSupportPage_ValidationDescription)
            // Returning early gives the same result as falling through, because description is the
            // last check.
            return false
        }
        return valid
    }
}
