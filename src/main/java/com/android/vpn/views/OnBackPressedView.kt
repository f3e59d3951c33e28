/*
 * Base class for panels that close on a back press. The shared callback calls close(), which
 * subclasses override. The callback starts disabled, so back presses are captured only after a
 * subclass enables it.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

abstract class OnBackPressedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    open fun close() {}

    /**
     * Registering with a fragment or activity ties the callback to that lifecycle owner, so the
     * dispatcher drops it when the owner is destroyed.
     */
    fun registerBackPressListener(fragment: Fragment) {
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment, backPressedCallback)
    }

    fun registerBackPressListener(activity: ComponentActivity) {
        activity.onBackPressedDispatcher.addCallback(activity, backPressedCallback)
    }

    val backPressedCallback =
        object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                close()
            }
        }
}
