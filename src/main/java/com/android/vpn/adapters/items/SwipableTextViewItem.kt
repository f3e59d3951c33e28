/*
 * A swipe-reveal row that shows an address on a button and keeps a delete button behind it. init
 * is an ordinary method rather than an initializer, so key handling exists only after a caller
 * runs it. It is added only on Android TV, where D-pad left opens the row and up or down from the
 * delete button hands focus back to the main view.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.annotation.Nullable
import com.android.vpn.R
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.AppButton
import com.android.vpn.views.SwipeRevealLayout
import kotlin.jvm.JvmOverloads

class SwipableTextViewItem @JvmOverloads constructor(context: Context, @Nullable attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SwipeRevealLayout(context, attrs, defStyleAttr) {

    
    fun init(context: Context) {
        // D-pad navigation for TV: left reveals the delete button, up/down return focus to the main view.
        if (BuildUtil.isAndroidTV(context)) {
            mMainView.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                    return SwipableTextViewItem.handleOpenKey(this@SwipableTextViewItem, view, keyCode, event)
                }
            })
            // Assumes the inflated layout already contains delete_button.
            val deleteButton: AppButton = findViewById(R.id.delete_button)
            deleteButton.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(view: View, keyCode: Int, event: KeyEvent?): Boolean {
                    return SwipableTextViewItem.handleFocusKey(this@SwipableTextViewItem, view, keyCode, event)
                }
            })
        }
    }

    fun bindData(address: String) {
        // If the address view is missing, binding is skipped and the row stays unlabeled.
        val ipAddressText: AppButton? = findViewById(R.id.ip_address_text)
        if (ipAddressText != null) {
            ipAddressText.text = address
        }
    }

    fun setDeleteListener(listener: View.OnClickListener) {
        val deleteButton: AppButton = findViewById(R.id.delete_button)
        deleteButton.setOnClickListener(listener)
    }

    companion object {
        
        /**
         * The event action is not checked, so both the down and the up event of a left press call
         * open(true) and are consumed. Any other key returns false and keeps its default handling.
         */
        fun handleOpenKey(item: SwipableTextViewItem, view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                item.open(true)
                return true
            }
            return false
        }

        
        /**
         * Left and right return false, so the delete button keeps the default horizontal focus
         * movement.
         */
        fun handleFocusKey(item: SwipableTextViewItem, view: View?, keyCode: Int, event: KeyEvent?): Boolean {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    item.mMainView.requestFocus()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    item.mMainView.requestFocus()
                    return true
                }
                else -> return false
            }
        }
    }
}
