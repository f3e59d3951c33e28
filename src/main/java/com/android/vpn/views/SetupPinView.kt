/*
 * Shows a slide-up panel where the user enters and confirms a PIN, checks the entry and stores it
 * through AppState. showView animates the panel in from below and enables the back-press callback.
 * The cover view appears only once the animation ends. save validates the fields, stores the PIN,
 * asks a hosting LockAppActivity to refresh and then hides the panel. hideView is the single
 * teardown path for close, the close button, cover taps and a successful save: it dismisses the
 * keyboard, wipes the fields and errors, disables the back callback and hides both the cover and
 * the panel.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LockAppActivity
import com.android.vpn.databinding.SetupPinViewBinding

open class SetupPinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : OnBackPressedView(context, attrs, defStyleAttr) {

    private var parentHeight = 0
    private var coverView: View? = null
    internal var binding: SetupPinViewBinding

    init {
        // Inflating with attachToRoot true makes the layout's views children of this panel, and
        // binding must be set before setListeners reads it.
        binding = SetupPinViewBinding.inflate(LayoutInflater.from(context), this, true)
        setListeners()
    }

    private fun onCoverClick(view: SetupPinView, v: View) {
        view.close()
    }

    private fun onCloseButtonClick(view: SetupPinView, v: View) {
        view.close()
    }

    private fun onSaveButtonClick(view: SetupPinView, v: View) {
        view.save()
    }

    override fun close() {
        hideView()
    }

    fun setListeners() {
        binding.closeButton.setOnClickListener { v -> onCloseButtonClick(this, v) }
        binding.save.setOnClickListener { v -> onSaveButtonClick(this, v) }
    }

    internal open fun showView() {
        bringToFront()
        backPressedCallback.isEnabled = true
        // Starts the panel shifted down by its own height and slides it to its resting place; for
        // example, a 600 px tall panel starts 600 px lower. Before layout has run, height is 0 and
        // the panel appears without moving.
        val animation = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // The cover is revealed only after the slide finishes, so it never shows ahead of
                // the panel.
                if (coverView != null) {
                    coverView!!.visibility = VISIBLE
                }
            }
        })
        animation.duration = 200
        startAnimation(animation)
    }

    internal open fun hideView() {
        // The keyboard is dismissed only for a field that currently holds focus.
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (manager is InputMethodManager) {
            if (binding.confirmPin.hasFocus()) {
                manager.hideSoftInputFromWindow(binding.confirmPin.windowToken, 0)
            }
            if (binding.pin.hasFocus()) {
                manager.hideSoftInputFromWindow(binding.pin.windowToken, 0)
            }
            if (binding.newPin.hasFocus()) {
                manager.hideSoftInputFromWindow(binding.pin.windowToken, 0)
            }
        }
        // Clearing text and errors here means every later showView starts with a blank form.
        binding.confirmPin.setText("")
        binding.pin.setText("")
        binding.newPin.setText("")
        binding.confirmPin.error = null
        binding.pin.error = null
        binding.newPin.error = null
        backPressedCallback.isEnabled = false
        if (coverView != null) {
            coverView!!.visibility = GONE
        }
        visibility = GONE
    }

    /**
     * Checks run in order and stop at the first failure, which sets an error and returns without
     * saving. For example, "12345" fails the length check, and "123456" confirmed as "123457" puts
     * the mismatch error on confirmPin. The length check counts characters of any kind.
     */
    internal open fun save() {
        binding.pin.error = null
        binding.confirmPin.error = null
        if (binding.pin.text == null || binding.pin.text.length == 0) {
            binding.pin.error = context.getString(R.string.Common_Error)
            return
        } else if (binding.pin.text.length < 6) {
            binding.pin.error = context.getString(R.string.LockApp_ValidationError_AllowedLength)
            return
        } else if (binding.confirmPin.text.toString() != binding.pin.text.toString()) {
            binding.confirmPin.error = context.getString(R.string.LockApp_ValidationError_PinsDoesntMatch)
            return
        }
        AppState.savePIN(binding.pin.text.toString())
        // When the host is not a LockAppActivity the cast yields null, so no refresh happens, but
        // the panel still hides.
        val activity = context as? LockAppActivity
        activity?.updateUI()
        hideView()
    }

    /**
     * Call this before showView, or no cover is shown and taps outside the panel cannot close it.
     */
    fun setCoverView(cover: View) {
        coverView = cover
        if (coverView != null) {
            coverView!!.isClickable = true
            coverView!!.setOnClickListener { v -> onCoverClick(this, v) }
        }
    }

    fun setParentHeight(height: Int) {
        parentHeight = height
    }
}
