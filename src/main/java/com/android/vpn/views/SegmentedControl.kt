/*
 * Shows a three-button segmented selector and reports the chosen position, 0, 1 or 2, to a single
 * listener. A tap on a button only reports its position and does not restyle anything. The look
 * changes only through applyStyle, which restyles all three buttons and also reports the position.
 * Labels are set only when updateLabels is called.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.databinding.ViewSegmentedControlBinding

class SegmentedControl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: ViewSegmentedControlBinding

    /**
     * Holds a single listener, and each setListener call replaces the previous one. While it is
     * null, taps and applyStyle change nothing outside this view.
     */
    private var listener: OnItemChangedListener? = null

    init {
        binding = ViewSegmentedControlBinding.inflate(LayoutInflater.from(context), this, true)

        binding.allButton.setOnClickListener { notifyChange(it) }
        binding.streamButton.setOnClickListener { notifyChange(it) }
        binding.multihopButton.setOnClickListener { notifyChange(it) }

        // The starting look matches position 0 in applyStyle, but it is set without notifying the
        // listener.
        binding.allButton.setBackgroundResource(R.drawable.segmented_dark_left)
        binding.streamButton.setBackgroundResource(R.drawable.segmented_white_center)
        binding.multihopButton.setBackgroundResource(R.drawable.segmented_white_right)
        // The selected segment gets elevation 100 so that it draws above its neighbours, and the
        // other two are reset to 0.
        binding.allButton.elevation = 100f
    }

    /**
     * The selected segment gets a dark background, white text and raised elevation, and the other
     * two get light gray text and white backgrounds. Any position other than 0 or 1 is treated as
     * 2, so 5 or -1 selects the right-hand button and reports 2 to the listener.
     */
    fun applyStyle(position: Int) {
        when(position) {
            0 -> {
                binding.allButton.setTextColor(Color.WHITE)
                binding.allButton.setBackgroundResource(R.drawable.segmented_dark_left)
                binding.allButton.elevation = 100f

                binding.streamButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
                binding.streamButton.setBackgroundResource(R.drawable.segmented_white_center)
                binding.streamButton.elevation = 0f

                binding.multihopButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
                binding.multihopButton.setBackgroundResource(R.drawable.segmented_white_right)
                binding.multihopButton.elevation = 0f
                listener?.onChange(0)
            }
            1 -> {
                binding.allButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
                binding.allButton.setBackgroundResource(R.drawable.segmented_white_left)
                binding.allButton.elevation = 0f

                binding.streamButton.setTextColor(Color.WHITE)
                binding.streamButton.setBackgroundResource(R.drawable.segmented_dark_center)
                binding.streamButton.elevation = 100f

                binding.multihopButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
                binding.multihopButton.setBackgroundResource(R.drawable.segmented_white_right)
                binding.multihopButton.elevation = 0f
                listener?.onChange(1)
            }
            else -> {
                binding.allButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
                binding.allButton.setBackgroundResource(R.drawable.segmented_white_left)
                binding.allButton.elevation = 0f

                binding.streamButton.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
                binding.streamButton.setBackgroundResource(R.drawable.segmented_white_center)
                binding.streamButton.elevation = 0f

                binding.multihopButton.setTextColor(Color.WHITE)
                binding.multihopButton.setBackgroundResource(R.drawable.segmented_dark_right)
                binding.multihopButton.elevation = 100f
                listener?.onChange(2)
            }
        }
    }

    /**
     * Maps the tapped view to a position, with any view other than the first two reported as 2.
     * The resetDefault flag is left at its default of false.
     */
    fun notifyChange(it: View) {
        listener?.onChange(if(it == binding.allButton) 0 else if(it == binding.streamButton) 1 else 2)
    }

    fun setListener(listener: OnItemChangedListener) {
        this.listener = listener
    }

    fun updateLabels() {
        binding.allButton.setText(R.string.Servers_Standard)
        binding.streamButton.setText(R.string.Servers_Streaming)
        binding.multihopButton.setText(R.string.NewMultihopVpn_Tab)
    }

    interface OnItemChangedListener {
        /**
         * resetDefault defaults to false, and every call in this class passes only the position.
         */
        fun onChange(position: Int, resetDefault: Boolean = false)
    }
}
