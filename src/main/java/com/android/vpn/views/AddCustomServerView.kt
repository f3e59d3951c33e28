/*
 * A slide-up form that collects a display name and hostname for a custom VPN server, checks both,
 * and stores the result through ServersUtils. A host wires it with setListener and setCoverView,
 * then calls showView to enable the back callback, fill in labels and animate the view in. Text
 * watchers give live feedback while typing, and the add button runs submitCustomServer, which on
 * success saves the server, asks the listener fragment to refresh and calls reset. The close and
 * cancel buttons and the cover all end in close, which restores focusedView and then clears and
 * hides the form.
 */
package com.android.vpn.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import com.android.vpn.R
import com.android.vpn.databinding.AddCustomServerViewBinding
import com.android.vpn.fragments.BaseFragment
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.ServersUtils
import java.util.UUID
import kotlin.jvm.JvmOverloads

open class AddCustomServerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    OnBackPressedView(context, attrs, defStyleAttr) {
  private var parentHeight = 0
  internal var listener: BaseFragment<*>? = null
  internal var coverView: View? = null
  internal var binding: AddCustomServerViewBinding
  // View to hand focus back to on close; reset sets it to null.
  var focusedView: View? = null

  init {
    binding = AddCustomServerViewBinding.inflate(LayoutInflater.from(context), this, true)
    setListeners()
  }

  override fun close() {
    // Must run before reset, because reset nulls focusedView.
    focusedView?.requestFocus()
    reset()
  }

  fun submitCustomServer() {
    var valid = true

    // Null text also counts as empty here, since null != false is true.
    if (binding.displayName.text?.isEmpty() != false) {
      binding.displayName.error = context.getString(R.string.Common_Error)
      valid = false
    }

    // The hostname must end in one of two suffixes with at least one character before it:
    // netherlands.vpnnodes.example passes, while .vpnnodes.example or a blank field fails.
    if (!(
        "^.+(\\.vpnhost.example)$".toRegex().matches(binding.hostname.text.toString()) ||
          "^.+(\\.vpnnodes.example)$".toRegex().matches(binding.hostname.text.toString())
        )
    ) {
      binding.hostname.error = context.getString(R.string.Common_Error)
      valid = false
    }
    // Both checks run before this point, so every bad field shows its error at once.
    if (valid) {
      val server =
          VpnServer().apply {
            isCustomServer = true
            displayName = binding.displayName.text.toString()
            hostname = binding.hostname.text.toString()
            description = binding.hostname.text.toString()
            countryCode = "default_flag"
            // The id is the Int hash of a random UUID.
            id = UUID.randomUUID().hashCode()
          }

      ServersUtils.addCustomServer(server)
      // The listener refreshes only after the server is stored, so the new entry can appear.
      listener?.updateUI()
      reset()
    }
  }

  /** Clears the form, hides the keyboard and hides the view and its cover */
  fun reset() {
    // Hide keyboard
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if (imm != null) {
      // The keyboard is hidden through the window token of whichever field has focus.
      if (binding.hostname.hasFocus()) {
        imm.hideSoftInputFromWindow(binding.hostname.windowToken, 0)
      }
      if (binding.displayName.hasFocus()) {
        imm.hideSoftInputFromWindow(binding.displayName.windowToken, 0)
      }
    }
    // Reset views
    binding.hostname.setText("")
    binding.displayName.setText("")
    binding.hostname.error = null
    binding.displayName.error = null

    // Turns off the back handling that showView turns on, so a hidden form no longer takes back
    // presses.
    backPressedCallback.isEnabled = false
    coverView?.visibility = GONE
    visibility = GONE
    focusedView = null
  }

  fun setCoverView(coverView: View) {
    this.coverView = coverView
    // A clickable cover catches taps outside the form and closes it.
    this.coverView!!.isClickable = true
    this.coverView!!.setOnClickListener { close() }
  }

  /** Moves focus to the close button */
  open fun setFocus() {
    binding.closeButton.requestFocus()
  }

  fun setListener(listener: BaseFragment<*>) {
    this.listener = listener
  }

  /** Sets view listeners */
  internal open fun setListeners() {
    binding.hostname.addTextChangedListener(
      object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
          // Empty text clears the error instead of flagging it, so a blank hostname is reported
          // only on submit.
          if (s != null && binding.hostname.text?.isEmpty() == false) {
            if (!("^.+(\\.vpnhost.example)$".toRegex().matches(s.toString()) ||
                "^.+(\\.vpnnodes.example)$".toRegex().matches(s.toString()))
            ) {
              binding.hostname.error = context.getString(R.string.Common_Error)
            } else {
              binding.hostname.error = null
            }
          } else {
            binding.hostname.error = null
          }
        }
      }
    )

    binding.displayName.addTextChangedListener(
      object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
          // Any edit clears the name error, and the name is checked again on submit.
          binding.displayName.error = null
        }
      }
    )

    binding.cancelButton.setOnClickListener { close() }
    binding.closeButton.setOnClickListener { close() }
    binding.addLocation.setOnClickListener { submitCustomServer() }
  }

  fun setParentHeight(parentHeight: Int) {
    this.parentHeight = parentHeight
  }

  internal fun setupLabels() {
    binding.cancelButton.setText(R.string.Common_Cancel)
    binding.addLocation.setText(R.string.AddCustomLocation_CTA)
    binding.addCustomLocationLabel.setText(R.string.Servers_AddCustomLocation)
    binding.customLocationLabel.setText(R.string.SettingsWindow_CustomServer)
    binding.displayName.setHint(R.string.AddCustomLocation_DisplayName)
    binding.hostname.hint = context.getString(R.string.UI_settingsForm_eg) + ", netherlands.vpnnodes.example"
  }

  internal open fun showView() {
    backPressedCallback.isEnabled = true
    setupLabels()
    val animation: Animation =
        TranslateAnimation(0f, 0f, height.toFloat(), 0f)
    animation.setAnimationListener(
        object : Animation.AnimationListener {
          override fun onAnimationStart(animation: Animation) {
            visibility = VISIBLE
          }

          override fun onAnimationEnd(animation: Animation) {
            // The cover appears only after the slide ends, while the form itself becomes visible
            // as it starts.
            coverView?.visibility = VISIBLE
          }

          override fun onAnimationRepeat(animation: Animation) {}
        }
    )
    animation.duration = 200
    startAnimation(animation)
  }
}
