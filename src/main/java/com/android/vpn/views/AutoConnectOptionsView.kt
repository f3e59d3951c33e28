/*
 * Shows a panel of auto-connect choices for one item and reports the choice back to a listener.
 * showView stores the caller's key, refreshes the labels and slides the panel up from below over
 * 200 ms. The panel becomes visible when the slide starts, and the optional cover view appears
 * when it ends. Any option click sends the stored key and the matching AutoConnectOption to the
 * listener, then hides the panel. Hiding, whether from an option, the close button, a tap on the
 * cover or close(), turns off the back-press callback and hides both the cover and the panel. Call
 * setListener and setCoverView before showView, or the click is not reported and no cover is
 * shown.
 */
package com.android.vpn.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.android.vpn.R
import com.android.vpn.databinding.AutoconnectOptionDialogBinding
import com.android.vpn.models.AutoConnectOption
import com.android.vpn.utils.BuildUtil

open class AutoConnectOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : OnBackPressedView(context, attrs, defStyleAttr) {

    /**
     * The key is whatever was last passed to showView, so one panel can serve many items and the
     * listener can tell which item the choice is for.
     */
    interface AutoConnectListener {
        fun onOptionClick(key: Any?, option: AutoConnectOption)
    }

    internal var binding: AutoconnectOptionDialogBinding
    private var parentHeight = 0
    internal var coverView: View? = null
    internal var listener: AutoConnectListener? = null
    /**
     * Null until the first showView call, and after that it holds the most recent key.
     */
    internal var key: Any? = null

    init {
        binding = AutoconnectOptionDialogBinding.inflate(LayoutInflater.from(context), this, true)
        setupViews()
    }

    /**
     * This runs from init, so a subclass override runs before that subclass's own property
     * initializers have run.
     */
    internal open fun setupViews() {
        isClickable = true
        binding.closeButton.setOnClickListener { close() }
        binding.askButton.setOnClickListener { v: View -> handleOptionClick(v) }
        binding.enableButton.setOnClickListener { v: View -> handleOptionClick(v) }
        binding.disableButton.setOnClickListener { v: View -> handleOptionClick(v) }
        binding.ignoreButton.setOnClickListener { v: View -> handleOptionClick(v) }

        // TV builds don't offer the "ask" option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BuildUtil.isTVBuild) {
            binding.askButton.visibility = View.GONE
            // With the ask button gone, the enable button is at the top, and pointing its up-focus
            // at itself keeps D-pad focus from leaving the list upward.
            binding.enableButton.nextFocusUpId = binding.enableButton.id
        }
    }

    fun setCoverView(coverView: View) {
        this.coverView = coverView
        this.coverView!!.isClickable = true
        // A tap on the dimmed cover dismisses the panel without sending any option to the
        // listener.
        this.coverView!!.setOnClickListener { hideOptions() }
    }

    private fun hideOptions() {
        // The back-press callback is turned off first, so back presses are not caught while the
        // panel is hidden.
        backPressedCallback.isEnabled = false
        if (coverView != null) coverView!!.visibility = GONE
        visibility = GONE
    }

    open fun showView(key: Any) {
        backPressedCallback.isEnabled = true
        this.key = key
        setupLabels()
        // The slide starts one full view height below the final spot and moves to 0. For example,
        // a 400 px tall panel starts 400 px lower; a panel not yet laid out (height 0) does not
        // move.
        val animation: Animation = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                visibility = VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                // The cover appears only after the slide has finished, not while it is running.
                if (coverView != null) coverView!!.visibility = VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        animation.duration = 200
        startAnimation(animation)
    }

    /**
     * Called on every showView, so a subclass can change the texts for each key.
     */
    internal open fun setupLabels() {
        binding.chooseLabel.setText(R.string.choose_default_action)
        binding.askButton.setText(R.string.AutoConnect_Ask_Short)
        binding.enableButton.setText(R.string.MainPage_EnableVPN)
        binding.disableButton.setText(R.string.MainPage_DisableVPN)
        binding.ignoreButton.setText(R.string.AutoConnect_IgnoreNetwork)
    }

    /**
     * Buttons are matched by identity. A view that matches none, or a null listener, sends no
     * callback, but the panel still hides.
     */
    fun handleOptionClick(view: View) {
        if (view === binding.askButton) {
            listener?.onOptionClick(key, AutoConnectOption.ASK)
        } else if (view === binding.enableButton) {
            listener?.onOptionClick(key, AutoConnectOption.PROTECT)
        } else if (view === binding.disableButton) {
            listener?.onOptionClick(key, AutoConnectOption.DISABLE)
        } else if (view === binding.ignoreButton) {
            listener?.onOptionClick(key, AutoConnectOption.IGNORE)
        }
        hideOptions()
    }

    override fun close() {
        hideOptions()
    }

    fun setListener(listener: AutoConnectListener) {
        this.listener = listener
    }

    fun setParentHeight(parentHeight: Int) {
        this.parentHeight = parentHeight
    }

    fun setFocus() {
        binding.closeButton.requestFocus()
    }
}
