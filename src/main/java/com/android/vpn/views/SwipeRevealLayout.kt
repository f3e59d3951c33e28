package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper
import com.android.vpn.R
import kotlin.math.abs
import kotlin.math.max

/**
 * A row whose main view can be dragged sideways to reveal a secondary view behind it, such as a
 * delete button.
 *
 * The first child is the secondary view and the last child is the main view, which is drawn on
 * top. Any children between them move together with the main view. The dragFromEdge attribute
 * says on which side the secondary view sits: right (the default; the main view slides left) or
 * left.
 */
open class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Receives the row's state changes. onScroll is called when the user starts dragging, onOpen
     * and onClose when the row has come to rest in that state.
     */
    interface EventListener {
        fun onOpen(item: SwipeRevealLayout)
        fun onClose(item: SwipeRevealLayout)
        fun onScroll(item: SwipeRevealLayout)
    }

    /**
     * The view on top. It is set as soon as the children are added, so it must not be read before.
     */
    lateinit var mMainView: View

    /**
     * The view revealed behind the main view; null while the layout has fewer than two children.
     */
    var mSecondaryView: View? = null

    private val dragEdge: Int
    private var isOpen = false
    private var eventListener: EventListener? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var isVerticalGesture = false

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1.0f, DragCallback())

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SwipeRevealLayout, defStyleAttr, 0)
        dragEdge = a.getInt(R.styleable.SwipeRevealLayout_dragFromEdge, DRAG_EDGE_RIGHT)
        a.recycle()
    }

    fun setEventListener(listener: EventListener?) {
        eventListener = listener
    }

    /**
     * Reveals the secondary view. Without animation the main view jumps there and onOpen is called
     * at once; with animation onOpen follows when the slide ends.
     */
    fun open(animated: Boolean) {
        moveMainView(true, animated)
    }

    /**
     * Covers the secondary view again, the counterpart of open.
     */
    fun close(animated: Boolean) {
        moveMainView(false, animated)
    }

    private fun moveMainView(open: Boolean, animated: Boolean) {
        // A running slide is finished first; its idle callback reports the state it reached.
        if (dragHelper.viewDragState != ViewDragHelper.STATE_IDLE) {
            dragHelper.abort()
        }
        isOpen = open
        if (!::mMainView.isInitialized) return
        val targetLeft = if (open) openLeft() else closedLeft()
        if (animated && isLaidOut && dragHelper.smoothSlideViewTo(mMainView, targetLeft, mMainView.top)) {
            ViewCompat.postInvalidateOnAnimation(this)
        } else {
            if (isLaidOut) {
                offsetMovingViews(targetLeft - mMainView.left)
            } else {
                requestLayout()
            }
            notifyRest()
        }
    }

    private fun notifyRest() {
        if (isOpen) eventListener?.onOpen(this) else eventListener?.onClose(this)
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        updateChildren()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        updateChildren()
    }

    private fun updateChildren() {
        if (childCount > 0) {
            mMainView = getChildAt(childCount - 1)
        }
        mSecondaryView = if (childCount > 1) getChildAt(0) else null
    }

    private fun secondaryWidth(): Int = mSecondaryView?.measuredWidth ?: 0

    private fun closedLeft(): Int = paddingLeft

    private fun openLeft(): Int =
        if (dragEdge == DRAG_EDGE_LEFT) closedLeft() + secondaryWidth() else closedLeft() - secondaryWidth()

    private fun offsetMovingViews(dx: Int) {
        if (dx == 0) return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== mSecondaryView) child.offsetLeftAndRight(dx)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = 0
        var maxHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            maxWidth = max(maxWidth, child.measuredWidth)
            maxHeight = max(maxHeight, child.measuredHeight)
        }
        val width = resolveSize(maxWidth + paddingLeft + paddingRight, widthMeasureSpec)
        val height = resolveSize(maxHeight + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(width, height)

        // Children that match the parent take the final size, so the secondary view is as tall
        // as the row.
        val innerWidth = width - paddingLeft - paddingRight
        val innerHeight = height - paddingTop - paddingBottom
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                val childWidthSpec = if (lp.width == LayoutParams.MATCH_PARENT)
                    MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY)
                else MeasureSpec.makeMeasureSpec(child.measuredWidth, MeasureSpec.EXACTLY)
                val childHeightSpec = if (lp.height == LayoutParams.MATCH_PARENT)
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY)
                else MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY)
                child.measure(childWidthSpec, childHeightSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val top = paddingTop
        val secondary = mSecondaryView
        if (secondary != null) {
            val left = if (dragEdge == DRAG_EDGE_LEFT) paddingLeft
            else r - l - paddingRight - secondary.measuredWidth
            secondary.layout(left, top, left + secondary.measuredWidth, top + secondary.measuredHeight)
        }
        // The moving views keep the open or closed position across layout passes.
        val left = if (isOpen) openLeft() else closedLeft()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === secondary) continue
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                isVerticalGesture = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - downX)
                val dy = abs(ev.y - downY)
                // A mostly vertical gesture is left to the scrolling list around the row.
                if (!isVerticalGesture && dy > touchSlop && dy > dx) {
                    isVerticalGesture = true
                }
            }
        }
        if (isVerticalGesture) {
            dragHelper.cancel()
            return false
        }
        return dragHelper.shouldInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return ::mMainView.isInitialized && child === mMainView && mSecondaryView != null
        }

        override fun getViewHorizontalDragRange(child: View): Int = secondaryWidth()

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val min = minOf(closedLeft(), openLeft())
            val max = maxOf(closedLeft(), openLeft())
            return left.coerceIn(min, max)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Middle children follow the main view.
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !== mSecondaryView && child !== changedView) child.offsetLeftAndRight(dx)
            }
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val travelled = abs(releasedChild.left - closedLeft())
            // A fling decides by its direction, a slow release by whether half the width is shown.
            val towardsOpen = if (dragEdge == DRAG_EDGE_LEFT) xvel > 0 else xvel < 0
            val minVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
            isOpen = if (abs(xvel) > minVelocity) towardsOpen else travelled > secondaryWidth() / 2
            dragHelper.settleCapturedViewAt(if (isOpen) openLeft() else closedLeft(), releasedChild.top)
            ViewCompat.postInvalidateOnAnimation(this@SwipeRevealLayout)
        }

        override fun onViewDragStateChanged(state: Int) {
            when (state) {
                ViewDragHelper.STATE_DRAGGING -> {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    eventListener?.onScroll(this@SwipeRevealLayout)
                }
                ViewDragHelper.STATE_IDLE -> {
                    if (::mMainView.isInitialized) {
                        isOpen = mMainView.left != closedLeft()
                    }
                    notifyRest()
                }
            }
        }
    }

    companion object {
        /** dragFromEdge value: the secondary view sits on the left. */
        const val DRAG_EDGE_LEFT = 1

        /** dragFromEdge value: the secondary view sits on the right. */
        const val DRAG_EDGE_RIGHT = 2
    }
}
