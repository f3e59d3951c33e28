/*
 * Sets the top background color and globe image from the connection state. A warning flag
 * overrides the state and shows the disconnected look.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.databinding.ConnectionStateBackgroundBinding
import com.android.vpn.models.ConnectionState

class ConnectionStateBackground : LinearLayout {
    private var binding: ConnectionStateBackgroundBinding

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The init block runs with each of the three constructors, after its super call, so the layout
     * is inflated whichever one is used.
     */
    init {
        binding = ConnectionStateBackgroundBinding.inflate(LayoutInflater.from(getContext()), this, true)
    }

    fun changeState(state: ConnectionState, isWarning: Boolean) {
        // The warning is checked before the state. For example, CONNECTED with isWarning true
        // shows the disconnected color and image.
        if (isWarning) {
            binding.root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.top_background_disconnected))
            binding.image.setImageResource(R.drawable.world_disconnected)
            return
        }

        when (state) {
            // Connecting and disconnecting share the same in-between look.
            ConnectionState.CONNECTING, ConnectionState.DISCONNECTING -> {
                binding.root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.top_background_connecting))
                binding.image.setImageResource(R.drawable.world_connecting)
            }

            ConnectionState.CONNECTED -> {
                binding.root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.top_background_connected))
                binding.image.setImageResource(R.drawable.world_connected)
            }

            // NO_BANDWIDTH looks the same as DISCONNECTED.
            ConnectionState.DISCONNECTED, ConnectionState.NO_BANDWIDTH -> {
                binding.root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.top_background_disconnected))
                binding.image.setImageResource(R.drawable.world_disconnected)
            }
        }
    }
}
