package com.android.vpn.views.tooltip

import android.content.res.Resources

object TooltipUtils {

    /**
     * Converts dp to pixels with the system display density, so no context is needed. For example
     * 10f gives 30f on a density 3.0 screen.
     */
    fun pxFromDp(dp: Float): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }
}
