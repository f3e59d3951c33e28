/*
 * Shows remaining versus total traffic as text and places a divider view along the width in
 * proportion to usage. setValue stores the counts, sets visibility and text, and requests a
 * layout. onLayout then places the divider using the current width.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.android.vpn.R
import com.android.vpn.databinding.TrafficMeterViewBinding
import com.android.vpn.utils.AppUtil

class TrafficMeterView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var binding: TrafficMeterViewBinding

    private var totalBandwidth: Int = 0

    private var usedBandwidth: Int = 0

    init {
        binding = TrafficMeterViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    // The divider moves left as usage grows: width 300, total 100, used 25 and divider width 10
    // give 300 - 75 - 10 = 215.
    private fun updateMetricPosition() {
        val x = width

        val dividerXPosition = when {
            // A total of zero puts the divider at the left edge and skips the division.
            totalBandwidth == 0 -> 0f
            // With nothing used the divider sits flush with the right edge.
            usedBandwidth == 0 -> (x - binding.metricDivider.width).toFloat()
            else -> x - (x.toFloat().div(totalBandwidth).times(usedBandwidth)) - binding.metricDivider.width
        }
        binding.metricDivider.x = dividerXPosition

        invalidate()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        updateMetricPosition()
    }

    fun setValue(bw: Int, bwAvailable: Int) {
        usedBandwidth = bw
        totalBandwidth = bwAvailable

        // A negative available amount hides the view; zero or more shows remaining and total
        // traffic.
        if (bwAvailable < 0) visibility = View.GONE
        else {
            visibility = View.VISIBLE
            binding.metricTextView.text = context.getString(R.string.TrafficIndicator_ProgressText,
                    AppUtil.getRepresentationTraffic(context, totalBandwidth - usedBandwidth),
                    AppUtil.getRepresentationTraffic(context, totalBandwidth)
            )
        }

        invalidate()
        // Triggers onLayout, which moves the divider to match the new values.
        requestLayout()
    }
}
