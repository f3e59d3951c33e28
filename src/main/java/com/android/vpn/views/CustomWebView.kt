package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * JvmOverloads creates the constructors that XML inflation needs. The context goes through
 * passThrough, which returns it unchanged.
 */
class CustomWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : WebView(passThrough(context), attrs, defStyleAttr, defStyleRes) {
    companion object {
        /**
         * Return the context to create the web view with.
         *
         * @param context The original context.
         * @return The same context
         */
        fun passThrough(context: Context): Context {
            return context
        }
    }
}
