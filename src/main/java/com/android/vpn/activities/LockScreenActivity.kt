/*
 * Blocking unlock screen that closes only when the user proves identity. It disables the back
 * button and waits for a typed PIN that must equal the stored one. When AppState enables
 * biometrics and the device supports weak biometrics, it also offers a biometric prompt. Finishing
 * the activity is the only way out, either on biometric success or on a matching PIN.
 */
package com.android.vpn.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityLockScreenBinding

class LockScreenActivity : BaseActivity<ActivityLockScreenBinding?>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockScreenBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        binding?.save?.setOnClickListener { v -> onSaveClicked(this, v) }
        binding?.pin?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Any edit hides the incorrect-PIN message, so the message reflects only the last
                // attempt.
                binding?.incorrectPin?.visibility = View.GONE
            }
        })
        showBiometricPrompt()
    }

    /**
     * Without a call to super, back presses do nothing, so the lock cannot be dismissed that way.
     */
    override fun onBackPressed() {}

    private fun showBiometricPrompt() {
        if (!AppState.useBioAuth()) {
            return
        }
        val biometricManager = BiometricManager.from(this)
        val canBiometric = biometricManager.canAuthenticate(BIOMETRIC_WEAK)
        if (canBiometric == BiometricManager.BIOMETRIC_SUCCESS) {
            val executor = ContextCompat.getMainExecutor(this)
            val biometricPrompt = BiometricPrompt(this, executor,
                object : BiometricPrompt.AuthenticationCallback() {
                    // Only success is handled. On cancel or error the prompt closes and the PIN
                    // field remains the way in.
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        finish()
                    }
                })
            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.LockApp_BiometricAuth))
                .setNegativeButtonText(getString(R.string.Common_Cancel))
                .build()
            biometricPrompt.authenticate(promptInfo)
        }
    }

    companion object {
        private fun onSaveClicked(activity: LockScreenActivity, v: View) {
            val pin = AppState.getPIN()
            // This is Kotlin string equality, so a null stored PIN never matches the field text.
            if (pin == activity.binding?.pin?.text.toString()) {
                activity.finish()
            } else {
                activity.binding?.incorrectPin?.visibility = View.VISIBLE
            }
        }
    }
}
