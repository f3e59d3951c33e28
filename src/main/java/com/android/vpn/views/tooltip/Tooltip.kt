package com.android.vpn.views.tooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.android.vpn.R

/**
 * A bubble shown next to an anchor view, with an arrow pointing at the anchor's centre. The
 * bubble is the given layout; the text goes into its text view. Build one with [Builder].
 */
class Tooltip private constructor(builder: Builder) {

    private val anchorView: View = builder.anchorView
        ?: throw IllegalArgumentException("Tooltip needs an anchor view")
    private val gravity = builder.gravity
    private val dismissOnOutsideTouch = builder.dismissOnOutsideTouch
    private val dismissOnInsideTouch = builder.dismissOnInsideTouch

    private val contentView: View
    private val arrowView: View
    private val rootView: LinearLayout
    private val popupWindow: PopupWindow

    private val showRunnable = Runnable { showNow() }

    init {
        val context = builder.context
        contentView = LayoutInflater.from(context).inflate(builder.layoutId, null, false)
        if (builder.textResId != 0) {
            contentView.findViewById<TextView>(builder.textId)?.setText(builder.textResId)
        }
        val color = ContextCompat.getColor(context, R.color.tooltip_color)
        // A layout without its own background takes the arrow's colour.
        if (contentView.background == null) {
            contentView.setBackgroundColor(color)
        }

        val arrowDirection = when (gravity) {
            Gravity.TOP -> ArrowView.BOTTOM
            Gravity.START, Gravity.LEFT -> ArrowView.RIGHT
            Gravity.END, Gravity.RIGHT -> ArrowView.LEFT
            else -> ArrowView.TOP
        }
        val horizontal = arrowDirection == ArrowView.LEFT || arrowDirection == ArrowView.RIGHT
        val arrowLong = TooltipUtils.pxFromDp(ARROW_WIDTH_DP).toInt()
        val arrowShort = TooltipUtils.pxFromDp(ARROW_HEIGHT_DP).toInt()
        arrowView = View(context).apply {
            background = ArrowView(color, arrowDirection)
            layoutParams = if (horizontal) {
                LinearLayout.LayoutParams(arrowShort, arrowLong).apply { gravity = Gravity.CENTER_VERTICAL }
            } else {
                LinearLayout.LayoutParams(arrowLong, arrowShort).apply { gravity = Gravity.CENTER_HORIZONTAL }
            }
        }

        rootView = LinearLayout(context).apply {
            orientation = if (horizontal) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            // The arrow sits on the side that faces the anchor.
            if (arrowDirection == ArrowView.BOTTOM || arrowDirection == ArrowView.RIGHT) {
                addView(contentView)
                addView(arrowView)
            } else {
                addView(arrowView)
                addView(contentView)
            }
        }

        popupWindow = PopupWindow(
            rootView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // A focusable popup is touch modal: touches outside it do not reach the screen below.
            isFocusable = builder.modal || builder.focusable
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isTouchModal = builder.modal
            }
            isOutsideTouchable = dismissOnOutsideTouch
            setTouchInterceptor { view, event -> onPopupTouch(view, event) }
        }
    }

    private fun onPopupTouch(view: View, event: MotionEvent): Boolean {
        val outside = event.action == MotionEvent.ACTION_OUTSIDE ||
                (event.action == MotionEvent.ACTION_DOWN &&
                        (event.x < 0 || event.y < 0 || event.x >= view.width || event.y >= view.height))
        if (outside) {
            if (dismissOnOutsideTouch) dismiss()
            return true
        }
        if (dismissOnInsideTouch && event.action == MotionEvent.ACTION_UP) {
            dismiss()
            return true
        }
        return false
    }

    /**
     * Shows the bubble once the anchor has been laid out. Nothing is shown if the anchor has left
     * its window by then, or if the bubble is already showing.
     */
    fun show() {
        if (popupWindow.isShowing) return
        anchorView.removeCallbacks(showRunnable)
        anchorView.post(showRunnable)
    }

    fun dismiss() {
        anchorView.removeCallbacks(showRunnable)
        if (popupWindow.isShowing) {
            try {
                popupWindow.dismiss()
            } catch (ignored: IllegalArgumentException) {
                // The window was already removed together with its activity.
            }
        }
    }

    private fun showNow() {
        if (popupWindow.isShowing || anchorView.windowToken == null || !anchorView.isAttachedToWindow) return

        val screenWidth = anchorView.rootView.width.takeIf { it > 0 }
            ?: anchorView.resources.displayMetrics.widthPixels
        val margin = TooltipUtils.pxFromDp(SCREEN_MARGIN_DP).toInt()
        rootView.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * margin, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val width = rootView.measuredWidth
        val height = rootView.measuredHeight

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val anchorCenterX = location[0] + anchorView.width / 2
        val anchorCenterY = location[1] + anchorView.height / 2

        var x: Int
        val y: Int
        when (gravity) {
            Gravity.TOP -> {
                x = anchorCenterX - width / 2
                y = location[1] - height
            }
            Gravity.START, Gravity.LEFT -> {
                x = location[0] - width
                y = anchorCenterY - height / 2
            }
            Gravity.END, Gravity.RIGHT -> {
                x = location[0] + anchorView.width
                y = anchorCenterY - height / 2
            }
            else -> {
                x = anchorCenterX - width / 2
                y = location[1] + anchorView.height
            }
        }
        // Above or below the anchor, the bubble stays on screen and the arrow moves over so it
        // still points at the anchor.
        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
            x = x.coerceIn(margin, maxOf(margin, screenWidth - margin - width))
            val shift = (anchorCenterX - (x + width / 2)).toFloat()
            val limit = (width - arrowView.layoutParams.width) / 2f
            arrowView.translationX = shift.coerceIn(-limit, limit)
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)
    }

    /**
     * Collects the options of a [Tooltip]. layoutId is the bubble's layout and textId the text
     * view inside it that [text] fills. An anchor view is required; by default the bubble shows
     * below the anchor and any touch dismisses it.
     */
    class Builder(
        internal val context: Context,
        @LayoutRes internal val layoutId: Int,
        @IdRes internal val textId: Int
    ) {
        internal var anchorView: View? = null
        @StringRes
        internal var textResId: Int = 0
        internal var gravity: Int = Gravity.BOTTOM
        internal var dismissOnOutsideTouch: Boolean = true
        internal var dismissOnInsideTouch: Boolean = true
        internal var modal: Boolean = false
        internal var focusable: Boolean = false

        fun anchorView(view: View): Builder = apply { anchorView = view }

        fun text(@StringRes textResId: Int): Builder = apply { this.textResId = textResId }

        /**
         * Gravity.TOP, BOTTOM, START/LEFT or END/RIGHT: the side of the anchor the bubble is on.
         */
        fun gravity(gravity: Int): Builder = apply { this.gravity = gravity }

        fun dismissOnOutsideTouch(dismiss: Boolean): Builder = apply { dismissOnOutsideTouch = dismiss }

        fun dismissOnInsideTouch(dismiss: Boolean): Builder = apply { dismissOnInsideTouch = dismiss }

        /**
         * A modal bubble keeps touches outside it from reaching the screen below.
         */
        fun modal(modal: Boolean): Builder = apply { this.modal = modal }

        fun focusable(focusable: Boolean): Builder = apply { this.focusable = focusable }

        fun build(): Tooltip = Tooltip(this)
    }

    companion object {
        private const val ARROW_WIDTH_DP = 16f
        private const val ARROW_HEIGHT_DP = 8f
        private const val SCREEN_MARGIN_DP = 8f
    }
}
