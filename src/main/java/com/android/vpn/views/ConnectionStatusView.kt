/*
 * Shows a rounded status pill whose background colour, text, icon and tap action follow the VPN
 * connection state. The pill background is one GradientDrawable created with the view and set once
 * in init; changeState later only recolours that same drawable, so nothing else needs to be
 * reattached. Each changeState call first clears the title's click listener. After that, a warning
 * overrides the state entirely, and otherwise a when over ConnectionState picks icon, colours and
 * text.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.databinding.ConnectionStatusViewBinding
import com.android.vpn.fragments.VPNFragment
import com.android.vpn.models.ConnectionState
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.tooltip.TooltipUtils

/**
 * Status pill; the three constructors only forward to LinearLayout, and the binding, shape and
 * background are set up by the property initializers and init that run after any of them.
 */
class ConnectionStatusView : LinearLayout {

    /**
     * Attaches the inflated layout straight to this view; it runs after the super constructor, so
     * context is already available here.
     */
    val binding = ConnectionStatusViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Kept as a field because changeState recolours this exact drawable instead of building a new
     * background each time.
     */
    var shape = GradientDrawable().apply {
        // A 50 dp radius is larger than half the pill's height, so the ends come out fully
        // rounded.
        cornerRadius = TooltipUtils.pxFromDp(50f)
    }

    init {
        // Must run after shape is initialized; property initializers and init blocks run in
        // declaration order.
        binding.root.background = shape
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Repaints the pill for the given state; vpnFragment is used only to wire the tap-to-connect
     * action in the disconnected case.
     */
    fun changeState(state: ConnectionState, isWarning: Boolean, vpnFragment: VPNFragment) {
        // Cleared first so that a tap action from an earlier disconnected state can't survive into
        // any other state.
        binding.title.setOnClickListener(null)
        // A warning ignores state entirely: the pill shows the no-network text and colours,
        // whatever the connection state is.
        if (isWarning) {
            shape.setColor(ContextCompat.getColor(context, R.color.connection_status_view_background_no_network))
            binding.title.setTextColor(ContextCompat.getColor(context, R.color.connection_status_view_text_no_network))
            binding.image.setColorFilter(ContextCompat.getColor(context, R.color.connection_status_view_text_no_network))
            binding.title.text = context.getString(R.string.NoInternetConnectionWarning_Text)
            // The image is hidden and the method returns early; the next non-warning call makes it
            // visible again.
            binding.image.visibility = View.GONE
            return
        }
        binding.image.visibility = View.VISIBLE
        when (state) {
            // Both transitional states share the connecting icon and colours and differ only in
            // their text.
            ConnectionState.DISCONNECTING, ConnectionState.CONNECTING -> {
                binding.image.setImageResource(R.drawable.ic_connecting)
                binding.image.setColorFilter(ContextCompat.getColor(context, R.color.connection_status_view_text_connecting))
                shape.setColor(ContextCompat.getColor(context, R.color.connection_status_view_background_connecting))
                binding.title.setTextColor(ContextCompat.getColor(context, R.color.connection_status_view_text_connecting))
                if (state == ConnectionState.CONNECTING) {
                    binding.title.text = context.getString(R.string.MainForm_ConnectionState_Connecting)
                } else {
                    binding.title.text = context.getString(R.string.MainForm_ConnectionState_DisconnectingSimple)
                }
            }
            ConnectionState.CONNECTED -> {
                binding.image.setImageResource(R.drawable.ic_shield)
                binding.image.setColorFilter(ContextCompat.getColor(context, R.color.connection_status_view_text_connected))
                shape.setColor(ContextCompat.getColor(context, R.color.connection_status_view_background_connected))
                binding.title.setTextColor(ContextCompat.getColor(context, R.color.connection_status_view_text_connected))
                binding.title.setText(R.string.Common_Protected)
            }
            // A tap on the title toggles protection only here, and only outside TV builds; TV
            // builds get the same look with no click action.
            ConnectionState.DISCONNECTED, ConnectionState.NO_BANDWIDTH -> {
                binding.image.setImageResource(R.drawable.tap_to_connect)
                shape.setColor(ContextCompat.getColor(context, R.color.connection_status_view_background_disconnected))
                binding.title.setTextColor(ContextCompat.getColor(context, R.color.connection_status_view_text_disconnected))
                binding.image.setColorFilter(ContextCompat.getColor(context, R.color.connection_status_view_text_disconnected))
                binding.title.setText(R.string.Common_TapToConnect)
                if (!BuildUtil.isTVBuild) {
                    binding.title.setOnClickListener {
                        vpnFragment.toggleProtection()
                    }
                }
            }
        }
    }
}
