/*
 * Draws a filled triangle pointing left, top, right or bottom over a background color. The corners
 * are rounded by a corner path effect. The path is rebuilt whenever the bounds change, and in draw
 * if none exists yet. Color, alpha and color filter changes go to the arrow's paint.
 */
package com.android.vpn.views.tooltip

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import androidx.annotation.ColorInt

internal class ArrowView(
        @param:ColorInt foregroundColor: Int,
        // The direction this arrow should point towards.
        private val direction: Int) : ColorDrawable() {

    private var path: Path? = null

    /**
     * The default transparent color makes drawColor in draw leave the canvas unchanged.
     */
    var backgroundColor: Int = Color.TRANSPARENT

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = foregroundColor
        paint.strokeWidth = 2f
        paint.isDither = true
        paint.style = Paint.Style.FILL
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.pathEffect = CornerPathEffect(5f)
        paint.isAntiAlias = true
    }

    /**
     * Coordinates start at 0,0 rather than at bounds.left and bounds.top, so the shape relies on
     * the canvas being positioned at the bounds.
     */
    @Synchronized
    fun buildPath(bounds: Rect) {
        path = Path()

        // AUTO and any other value match no branch, which leaves an empty path and draws only the
        // background.
        when (direction) {
            TOP -> {
                // For bounds 20x10 the base runs along the bottom and the tip is at the top
                // center: (0,10), (10,0), (20,10).
                path?.moveTo(0f, bounds.height().toFloat())
                path?.lineTo((bounds.width() / 2).toFloat(), 0f)
                path?.lineTo(bounds.width().toFloat(), bounds.height().toFloat())
                path?.lineTo(0f, bounds.height().toFloat())
            }
            BOTTOM -> {
                path?.moveTo(0f, 0f)
                path?.lineTo((bounds.width() / 2).toFloat(), bounds.height().toFloat())
                path?.lineTo(bounds.width().toFloat(), 0f)
                path?.lineTo(0f, 0f)
            }
            RIGHT -> {
                // The base is on the left edge and the tip is at the middle of the right edge.
                path?.moveTo(0f, 0f)
                path?.lineTo(bounds.width().toFloat(), (bounds.height() / 2).toFloat())
                path?.lineTo(0f, bounds.height().toFloat())
                path?.lineTo(0f, 0f)
            }
            LEFT -> {
                // The base is on the right edge and the tip is at the middle of the left edge.
                path?.moveTo(bounds.width().toFloat(), bounds.height().toFloat())
                path?.lineTo(0f, (bounds.height() / 2).toFloat())
                path?.lineTo(bounds.width().toFloat(), 0f)
                path?.lineTo(bounds.width().toFloat(), bounds.height().toFloat())
            }
        }

        path?.close()
    }

    override fun draw(canvas: Canvas) {
        canvas.drawColor(backgroundColor)

        if (path == null) {
            buildPath(bounds)
        }

        // Non-null here because buildPath has just set it if it was missing.
        canvas.drawPath(path!!, paint)
    }

    override fun getOpacity(): Int {
        return when {
            // Any color filter counts as translucent whatever the paint alpha; otherwise the paint
            // alpha alone decides.
            paint.colorFilter != null -> PixelFormat.TRANSLUCENT
            Color.alpha(paint.color) == 0 -> PixelFormat.TRANSPARENT
            Color.alpha(paint.color) == 255 -> PixelFormat.OPAQUE
            else -> PixelFormat.TRANSLUCENT
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        buildPath(bounds)
    }

    /**
     * Changes only the arrow's paint; backgroundColor is unaffected.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColor(@ColorInt color: Int) {
        paint.color = color
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    companion object {
        const val LEFT = 0
        const val TOP = 1
        const val RIGHT = 2
        const val BOTTOM = 3
        const val AUTO = 4
    }
}
