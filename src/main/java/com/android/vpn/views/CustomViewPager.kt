package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Custom view pager which does not scroll when swiping.
 */
class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(
    context,
    attrs
) {
    /**
     * Whether the paging is enabled or not (Default is disabled).
     */
    var pagingEnabled = false

    /**
     * While paging is off, super is never called, so swipes are neither intercepted nor consumed
     * here.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return pagingEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return pagingEnabled && super.onTouchEvent(event)
    }

    /**
     * Key events never change the page, whatever pagingEnabled is.
     */
    override fun executeKeyEvent(event: KeyEvent): Boolean {
        return false
    }
}
