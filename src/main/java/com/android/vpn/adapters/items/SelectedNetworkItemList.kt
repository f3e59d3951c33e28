/*
 * Shows a saved Wi-Fi network (SSID, encryption state and chosen action) in a swipe-to-reveal row
 * with a delete button. bindData fills the labels. setDeleteListener wires the delete button. init
 * must be called separately to add D-pad handling, and only on Android TV. There, pressing left on
 * the main view opens the layout so delete can be reached, and up or down on the delete button
 * sends focus back to the main view. Child views are looked up by id on every call, so the
 * inflated layout must hold ssid_value, security_value, action_value and delete_button.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.android.vpn.R
import com.android.vpn.models.wrappers.NetworkWrapper
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.AppButton
import com.android.vpn.views.AppTextView
import com.android.vpn.views.SwipeRevealLayout

class SelectedNetworkItemList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SwipeRevealLayout(context, attrs, defStyleAttr) {

    fun bindData(network: NetworkWrapper) {
        findViewById<AppTextView>(R.id.ssid_value).text = network.ssid
        if (network.isEncrypted) {
            findViewById<AppTextView>(R.id.security_value).setText(R.string.AutoConnect_Encrypted)
        } else {
            findViewById<AppTextView>(R.id.security_value).setText(R.string.AutoConnect_Unencrypted)
        }
        val actionValue = findViewById<AppTextView>(R.id.action_value)
        // A null option clears the action text instead of keeping the text from a previously bound
        // network, which matters when rows are reused.
        val option = network.option
        if (option != null) {
            actionValue.setText(option.nameResId)
        } else {
            actionValue.text = ""
        }
    }

    /**
     * This is not run by the constructor. Without this call, TV users get no key handling for
     * revealing or leaving the delete button.
     */
    fun init(context: Context) {
        val item = this
        if (BuildUtil.isAndroidTV(context)) {
            // mMainView comes from SwipeRevealLayout and is the front, swipeable part of the row.
            mMainView.setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
                return@setOnKeyListener handleMainKey(
                    item,
                    v,
                    keyCode,
                    event
                )
            }

            findViewById<AppButton>(R.id.delete_button).setOnKeyListener { v: View?, keyCode: Int, event: KeyEvent? ->
                return@setOnKeyListener handleDeleteKey(
                    item,
                    v,
                    keyCode,
                    event
                )
            }
        }
    }

    fun setDeleteListener(listener: OnClickListener) {
        findViewById<AppButton>(R.id.delete_button).setOnClickListener(listener)
    }

    companion object {
        /**
         * Only DPAD_LEFT is consumed. Every other key returns false, so normal focus movement
         * still works.
         */
        private fun handleMainKey(item: SelectedNetworkItemList, v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                item.open(true)
                return true
            }
            return false
        }

        /**
         * Up and down are consumed so focus goes back to the row's main view rather than leaving
         * the row. Left, right and centre fall through to default handling.
         */
        private fun handleDeleteKey(item: SelectedNetworkItemList, v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    item.mMainView.requestFocus()
                    return true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    item.mMainView.requestFocus()
                    return true
                }
            }
            return false
        }
    }
}
