/*
 * Shows the connection status as a Lottie animation, an optional ring background and connected
 * details with a duration text. changeState is the only entry point. A warning replaces everything
 * with the no-internet view whatever the state; otherwise each state loads its own animation and
 * starts or stops the duration timer. onPause stops that timer, and since onResume does nothing,
 * the timer only restarts on a later changeState with CONNECTED.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieCompositionFactory
import com.android.vpn.R
import com.android.vpn.databinding.IconConnectionStateViewBinding
import com.android.vpn.models.ConnectionState
import com.android.vpn.utils.DataUtil

class IconConnectionStateView : LinearLayout {
    lateinit var binding: IconConnectionStateViewBinding

    constructor(context: Context) : super(context) {
        binding = IconConnectionStateViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = IconConnectionStateViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        binding = IconConnectionStateViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun changeState(state: ConnectionState, isWarning: Boolean) {

        // The warning branch ignores state and does not stop the duration timer; it only hides the
        // animation and the details.
        if(isWarning) {
            binding.rings.setBackgroundColor(Color.TRANSPARENT)
            binding.lottie.visibility = View.GONE
            binding.connectedDetails.visibility = View.GONE
            binding.noInternet.visibility = View.VISIBLE
        } else {
            binding.lottie.visibility = View.VISIBLE
            binding.noInternet.visibility = View.GONE
            when(state) {
                ConnectionState.CONNECTING, ConnectionState.DISCONNECTING -> {
                    binding.rings.setBackgroundColor(Color.TRANSPARENT)
                    // The composition is parsed synchronously on the calling thread; if loading
                    // fails the result carries no value, setComposition is skipped, and the
                    // previous animation stays.
                    LottieCompositionFactory.fromRawResSync(context, R.raw.connecting_lottie)?.value?.let {
                        binding.lottie.setComposition(it)
                        binding.lottie.playAnimation()
                    }
                    binding.connectedDetails.visibility = View.GONE
                    binding.durationText.stopUpdateTimer()
                }
                ConnectionState.CONNECTED -> {
                    binding.rings.setBackgroundResource(R.drawable.connected_ring)
                    LottieCompositionFactory.fromRawResSync(context, R.raw.connected_lottie)?.value?.let {
                        binding.lottie.setComposition(it)
                        binding.lottie.playAnimation()
                    }
                    binding.connectedDetails.visibility = View.VISIBLE
                    // Unlike the other branches, CONNECTED hands the duration view the session
                    // time from DataUtil instead of stopping its timer.
                    binding.durationText.updateText(0, DataUtil.getVPNSessionTime())
                }
                // NO_BANDWIDTH shares the disconnected animation and clears the ring exactly as
                // DISCONNECTED does.
                ConnectionState.DISCONNECTED, ConnectionState.NO_BANDWIDTH -> {
                    binding.rings.setBackgroundColor(Color.TRANSPARENT)
                    LottieCompositionFactory.fromRawResSync(context, R.raw.disconnected_lottie)?.value?.let {
                        binding.lottie.setComposition(it)
                        binding.lottie.playAnimation()
                    }
                    binding.connectedDetails.visibility = View.GONE
                    binding.durationText.stopUpdateTimer()
                }
            }
        }
    }

    fun onResume() {}

    fun onPause() {
        binding.durationText.stopUpdateTimer()
    }
}
