/*
 * Draws the divider drawable under each visible child of the RecyclerView, spanning the list's
 * width inside its left and right padding.
 */
package com.android.vpn.activities.select

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.R

class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var divider: Drawable? = ResourcesCompat.getDrawable(context.resources, R.drawable.line, null)

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerLeft = parent.paddingLeft
        val dividerRight = parent.width - parent.paddingRight

        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams
            val dividerTop = child.bottom + params.bottomMargin
            // The divider's height is the drawable's intrinsic height; if the drawable failed to
            // load, the height is 0 and the safe calls below skip setBounds and draw.
            val dividerBottom = dividerTop + (divider?.intrinsicHeight ?: 0)

            divider?.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom)
            divider?.draw(c)
        }
    }
}
