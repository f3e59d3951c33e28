/*
 * Settings screen for the app lock, covering the PIN, biometric unlock, auto-lock and locking when
 * backgrounded. onCreate binds the views, and bindSettings loads each switch from AppState and
 * writes every change back there through the companion handlers. updateUI shows the auto-lock and
 * biometric rows only once a PIN exists, and shows biometric only when the device can authenticate
 * with weak biometrics. Tapping the PIN row builds the setup and change PIN panels on first use.
 * Each panel slides in over a dimming cover, and which one opens depends on whether a PIN is
 * stored.
 */
package com.android.vpn.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.RelativeLayout.LayoutParams
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityLockAppBinding
import com.android.vpn.views.ChangePinView
import com.android.vpn.views.SetupPinView

class LockAppActivity : BaseActivity<ActivityLockAppBinding?>() {
    private var setupPinView: SetupPinView? = null
    private var changePinView: ChangePinView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLockAppBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        val root = binding!!.root
        bindViews(root)
        val actionBar = actionBar
        actionBar?.title?.setText(R.string.Settings_LockApp)
        actionBar?.backButton?.setOnClickListener { view -> onBackClicked(this, view) }
        bindSettings()
    }

    private fun bindSettings() {
        binding?.enableAutoLock?.setTitle(R.string.LockApp_Enable)
        binding?.bionicAuth?.setTitle(R.string.LockApp_BiometricAuth)
        binding?.lockOnBackground?.setTitle(R.string.LockApp_LockWhenBackground)
        binding?.pinSetupLayout?.setOnClickListener { v -> onPinSetupClicked(this, v) }
        binding?.lockOnBackground?.setOnChangeListener { v, isChecked ->
            onLockInBackgroundChanged(
                v,
                isChecked
            )
        }
        binding?.lockOnBackground?.setChecked(AppState.lockInBackground())
        binding?.bionicAuth?.setOnChangeListener { v, isChecked -> onBioAuthChanged(v, isChecked) }
        binding?.bionicAuth?.setChecked(AppState.useBioAuth())
        binding?.enableAutoLock?.setOnChangeListener { v, isChecked ->
            onAutoLockChanged(v, isChecked)
        }
        binding?.enableAutoLock?.setChecked(AppState.autoLockEnabled())
        updateUI()
    }

    /**
     * An empty PIN counts the same as none, so clearing the PIN hides the auto-lock and biometric
     * options again.
     */
    fun updateUI() {
        val pin = AppState.getPIN()
        if (pin == null || pin.isEmpty()) {
            binding?.pinSetupLabel?.setText(R.string.LockApp_PINSetup)
            binding?.bionicAuth?.setVisibility(View.GONE)
            binding?.bionicDivider?.setVisibility(View.GONE)
            binding?.enableAutoLock?.setVisibility(View.GONE)
            binding?.enableDivider?.setVisibility(View.GONE)
        } else {
            binding?.pinSetupLabel?.setText(R.string.LockApp_ChangePin)
            binding?.enableAutoLock?.setVisibility(View.VISIBLE)
            binding?.enableDivider?.setVisibility(View.VISIBLE)
            val biometricManager = BiometricManager.from(this)
            // BIOMETRIC_WEAK is the same authenticator class LockScreenActivity checks before
            // prompting, so the toggle is offered only where it can take effect.
            val canBiometric = biometricManager.canAuthenticate(BIOMETRIC_WEAK)
            if (canBiometric == BiometricManager.BIOMETRIC_SUCCESS) {
                binding?.bionicAuth?.setVisibility(View.VISIBLE)
                binding?.bionicDivider?.setVisibility(View.VISIBLE)
            } else {
                binding?.bionicAuth?.setVisibility(View.GONE)
                binding?.bionicDivider?.setVisibility(View.GONE)
            }
        }
    }

    companion object {
        private fun onBackClicked(activity: LockAppActivity, v: View) {
            activity.finish()
        }

        private fun onPinSetupClicked(activity: LockAppActivity, v: View) {
            // The first tap builds both panels together and later taps reuse them; changePinView
            // alone serves as the marker that this has happened.
            if (activity.changePinView == null) {
                activity.setupPinView = SetupPinView(activity)
                activity.changePinView = ChangePinView(activity)
                // ChangePinView is passed where a SetupPinView is expected, so it must be a
                // subtype of it.
                activity.attachPinView(activity.setupPinView!!)
                activity.attachPinView(activity.changePinView!!)
            }
            val pin = AppState.getPIN()
            if (pin == null || pin.isEmpty()) {
                if (activity.setupPinView != null) {
                    activity.setupPinView!!.showView()
                }
            } else if (activity.changePinView != null) {
                activity.changePinView!!.showView()
            }
        }

        private fun onLockInBackgroundChanged(v: CompoundButton, isChecked: Boolean) {
            AppState.setLockInBackground(isChecked)
        }

        private fun onBioAuthChanged(v: CompoundButton, isChecked: Boolean) {
            AppState.setBioAuth(isChecked)
        }

        private fun onAutoLockChanged(v: CompoundButton, isChecked: Boolean) {
            AppState.setEnableAutoLock(isChecked)
        }
    }

    /**
     * Each panel gets its own full-screen cover, added to the root before the panel so the panel
     * is drawn above it.
     */
    private fun attachPinView(pinView: SetupPinView) {
        pinView.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        val coverView = View(this)
        // A clickable cover consumes taps, so the settings rows beneath cannot be used while a
        // panel is open.
        coverView.isClickable = true
        // An alpha of 153 out of 255 gives black at 60 percent opacity.
        coverView.setBackgroundColor(Color.argb(153, 0, 0, 0))
        binding?.root?.addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        coverView.visibility = View.GONE
        pinView.setCoverView(coverView)
        (pinView.layoutParams as LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        binding?.root?.addView(pinView)
        // The height is read when this runs and is 0 if the binding is gone. Attaching happens on
        // a tap, so the root has normally been laid out by then.
        pinView.setParentHeight(binding?.root?.height ?: 0)
        pinView.visibility = View.GONE
    }
}
