/*
 * Adds a new-PIN field to the PIN setup view and changes save to a change flow: check the current
 * PIN, check the new PIN, check the confirmation, then save and hide.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LockAppActivity

class ChangePinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SetupPinView(context, attrs, defStyleAttr) {
    override fun showView() {
        binding.newPinLayout.visibility = VISIBLE
        binding.title.setText(R.string.LockApp_ChangePin)
        super.showView()
    }

    /**
     * Clears the new-PIN text and its error before the base hide, so the next open starts empty.
     */
    override fun hideView() {
        binding.newPin.setText("")
        binding.newPin.error = null
        super.hideView()
    }

    /**
     * All errors are cleared first, and each check returns early, so only the first failing field
     * shows an error. For example, the right current PIN with new PIN "12345" stops at the length
     * check, since 5 < 6.
     */
    override fun save() {
        binding.pin.error = null
        binding.newPin.error = null
        binding.confirmPin.error = null
        if (binding.pin.text.toString() != AppState.getPIN()) {
            binding.pin.error = context.getString(R.string.LockApp_ValidationError_IncorrectPIN)
            return
        }
        if (binding.newPin.text == null || binding.newPin.text.length == 0) {
            binding.newPin.error = context.getString(R.string.Common_Error)
            return
        }
        if (binding.newPin.text.length < 6) {
            binding.newPin.error = context.getString(R.string.LockApp_ValidationError_AllowedLength)
            return
        }
        if (binding.confirmPin.text.toString() != binding.newPin.text.toString()) {
            binding.confirmPin.error = context.getString(R.string.LockApp_ValidationError_PinsDoesntMatch)
            return
        }
        AppState.savePIN(binding.newPin.text.toString())
        // If the context is not a LockAppActivity, the UI refresh is skipped, but the PIN has
        // already been saved.
        val activity = context as? LockAppActivity
        activity?.updateUI()
        hideView()
    }
}
