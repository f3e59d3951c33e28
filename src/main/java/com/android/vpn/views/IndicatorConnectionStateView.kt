package com.android.vpn.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.WebViewActivity
import com.android.vpn.databinding.ViewIndicatorConnectionStateBinding
import com.android.vpn.models.ConnectionState
import com.android.vpn.models.VpnServer
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.viewmodels.GeoIPViewModel

open class IndicatorConnectionStateView
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    // Starts at 231 and drops to 201 for paid users in init; it is only read outside this class.
    var viewHeight = 231
    // Background used while rootLayout has focus. setIndicatorColor switches it between a blue and
    // a connected-state tint.
    private var focusedDrawable: GradientDrawable? = null
    // Background used when rootLayout is not focused. setIndicatorColor recolors it to the current
    // state colour.
    private var indicatorDrawable: GradientDrawable? = null
    // Assigned first in init, because setupDrawables and every later method reach their views
    // through it.
    internal lateinit var binding: ViewIndicatorConnectionStateBinding
    // Set from outside; while it is null, expanding the details skips the IP refresh.
    var geoIPViewModel: GeoIPViewModel? = null

    init {
        binding =
            ViewIndicatorConnectionStateBinding.inflate(LayoutInflater.from(context), this, true)
        // Must run after binding is inflated, since it sets the background and click listener on
        // rootLayout.
        setupDrawables()
        if (AppState.getUser().isPaid) {
            viewHeight -= 30
        }

        // The IPv6 text shrinks from 12 sp down to 7 sp in 1 sp steps to fit its box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.ipv6AddressText, 7, 12, 1,
            TypedValue.COMPLEX_UNIT_SP
        )

        // The details button opens the IP check page. A click anywhere else on rootLayout toggles
        // the detail rows instead.
        binding.detailsButton.setOnClickListener { view ->
            onDetailsClick(this, view)
        }
    }

    fun onDetailsClick(textView: IndicatorConnectionStateView, view: View?) {
        textView.openIpCheck()
    }

    // Uses the visibility of locationLayout as the expanded flag. Collapsing hides all six detail
    // rows. Expanding always shows the location, IP and IPv6 rows, plus three optional rows:
    // duration only while the VPN is connected, remaining data only for a limited plan with
    // bandwidth above zero (the same test as updateRemainingData), and multihop only when the
    // current server has an exit server. Expanding also points down-focus at the details button
    // and asks the view model to refresh the IP.
    private fun toggleDetails(textView: IndicatorConnectionStateView, view: View) {
        if (textView.binding.locationLayout.visibility == View.VISIBLE) {
            textView.binding.locationLayout.visibility = View.GONE
            textView.binding.ipLayout.visibility = View.GONE
            textView.binding.ipv6Layout.visibility = View.GONE
            textView.binding.durationLayout.visibility = View.GONE
            textView.binding.remainingLayout.visibility = View.GONE
            textView.binding.multihopLayout.visibility = View.GONE
            textView.binding.arrow.text = "\ue901"
            textView.binding.rootLayout.nextFocusDownId = NO_ID
        } else {
            textView.binding.locationLayout.visibility = View.VISIBLE
            textView.binding.ipLayout.visibility = View.VISIBLE
            textView.binding.ipv6Layout.visibility = View.VISIBLE
            if (MyApplication.isVpnConnected) {
                textView.binding.durationLayout.visibility = View.VISIBLE
            }
            if (!AppState.getUser().isUnlimited && AppState.getUser().availableBandwidth > 0) {
                textView.binding.remainingLayout.visibility = View.VISIBLE
            }
            // A quick server, when set, takes precedence over the chosen server.
            if ((AppState.getQuickServer() ?: AppState.getServer()).exitServer != null) {
                textView.binding.multihopLayout.visibility = View.VISIBLE
            }
            textView.binding.arrow.text = "\ue903"
            textView.binding.rootLayout.nextFocusDownId = textView.binding.detailsButton.id
            textView.geoIPViewModel?.refreshIpAddress(false)
        }
    }

    // Shared by CONNECTING and DISCONNECTING: it hides the duration row, stops the timer, and sets
    // the neutral indicator colours.
    private fun setProgress(@StringRes textId: Int) {
        binding.durationLayout.visibility = View.GONE
        binding.stateTitle.setText(textId)
        binding.durationText.stopUpdateTimer()
        setStateIndicatorColor(R.color.undefined_state)
        setIndicatorColor(R.color.indicator_color)
    }

    fun changeState(state: ConnectionState) {
        // NO_BANDWIDTH is drawn the same as DISCONNECTED; any other state leaves the view
        // unchanged.
        when (state) {
            ConnectionState.CONNECTING -> {
                setProgress(R.string.MainForm_ConnectionState_Connecting)
            }
            ConnectionState.CONNECTED -> {
                showConnected()
            }
            ConnectionState.DISCONNECTING -> {
                setProgress(R.string.MainForm_ConnectionState_Disconnecting)
            }
            ConnectionState.DISCONNECTED, ConnectionState.NO_BANDWIDTH -> {
                showDisconnected()
            }
            else -> {
            }
        }
    }

    fun openIpCheck() {
        context.startActivity(
            WebViewActivity.ipCheckIntent(
                context,
                context.getString(R.string.IPCheckWindow_Title)
            )
        )
    }

    fun showConnected() {
        binding.stateTitle.setText(R.string.MainForm_ConnectionState_Connected)
        binding.durationText.updateText(0, DataUtil.getVPNSessionTime())
        // The duration row appears only if the details are already expanded, which keeps the
        // collapsed state intact.
        if (binding.locationLayout.visibility == View.VISIBLE) {
            binding.durationLayout.visibility = View.VISIBLE
        }
        // A white state dot and the connected background. Passing a colour other than
        // indicator_color also gives the focused drawable its connected tint.
        setStateIndicatorColor(android.R.color.white)
        setIndicatorColor(R.color.connected_state)
    }

    fun showDisconnected() {
        binding.durationLayout.visibility = View.GONE
        binding.durationText.stopUpdateTimer()
        binding.stateTitle.setText(R.string.MainForm_ConnectionState_Disconnected)
        setStateIndicatorColor(R.color.disconnected_state)
        setIndicatorColor(R.color.indicator_color)
    }

    // Builds the two-state background for rootLayout and sets its toggle listener.
    private fun setupDrawables() {

        indicatorDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
        }
        // GradientDrawable takes its corner radius in pixels, not dp.
        indicatorDrawable?.cornerRadius = 8.0f
        indicatorDrawable?.setColor(ContextCompat.getColor(context, R.color.indicator_color))

        focusedDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
        }
        focusedDrawable?.cornerRadius = 8.0f
        focusedDrawable?.setColor(ContextCompat.getColor(context, R.color.transparent_blue_dark))


        val stateListDrawable = StateListDrawable()
        // StateListDrawable uses the first entry that matches, so the focused entry comes first.
        // The empty state set matches anything and must come last as the fallback.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_focused), focusedDrawable)
        stateListDrawable.addState(intArrayOf(), indicatorDrawable)

        binding.rootLayout.background = stateListDrawable
        binding.rootLayout.isClickable = true
        binding.rootLayout.setOnClickListener { view -> toggleDetails(this, view) }

        val underlineText = binding.detailsButton
        underlineText.paintFlags = underlineText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    // When the stateIndicator background is not a GradientDrawable, the as? cast yields null and
    // no colour is set.
    private fun setStateIndicatorColor(color: Int) {
        (binding.stateIndicator.background as? GradientDrawable)?.setColor(
            ContextCompat.getColor(
                context,
                color
            )
        )
    }

    // Example: R.color.connected_state gives transparent_connected_state when focused and
    // connected_state when not. R.color.indicator_color gives transparent_blue_dark and
    // indicator_color.
    private fun setIndicatorColor(resId: Int) {
        if (resId == R.color.indicator_color) {
            focusedDrawable?.setColor(
                ContextCompat.getColor(
                    context,
                    R.color.transparent_blue_dark
                )
            )
        } else {
            focusedDrawable?.setColor(
                ContextCompat.getColor(
                    context,
                    R.color.transparent_connected_state
                )
            )
        }
        indicatorDrawable?.setColor(ContextCompat.getColor(context, resId))
    }

    // Stops the duration timer while the host is paused.
    fun onPause() {
        binding.durationText.stopUpdateTimer()
    }

    @SuppressLint("SetTextI18n")
    fun refreshUI() {
        binding.locationLabel.text = context.getString(R.string.Status_YourLocation) + ":"
        binding.ipAddressLabel.text = context.getString(R.string.Status_YourIP) + ":"
        binding.ipv6AddressLabel.text = context.getString(R.string.Status_YourIPv6) + ":"
        binding.remainingLabel.text = context.getString(R.string.Status_RemainingData) + ":"
        binding.detailsButton.setText("(" + context.getString(R.string.MainPage_IPCheck) + ")")
        binding.durationLabel.text = context.getString(R.string.StateView_Duration) + ":"
        binding.multihopLabel.text = context.getString(R.string.NewMultihopVpn_Tab) + ":"
    }

    @SuppressLint("SetTextI18n")
    fun setLabels(response: GeoIpResponse) {
        refreshUI()
        if (response.cityName != null && response.countryName != null) {
            binding.locationText.text = response.cityName + ", " + response.countryName
        } else if (response.cityName != null) {
            binding.locationText.text = response.cityName
        } else if (response.countryName != null) {
            binding.locationText.text = response.countryName
        } else {
            binding.locationText.text = "-"
        }
        binding.ipAddressText.text = response.ipAddress
        binding.ipv6AddressText.text = response.ipv6Address ?: "-"

        updateRemainingData()
    }

    @SuppressLint("SetTextI18n")
    fun updateMultihop(server: VpnServer) {
        if (server.exitServer != null) {
            // Shows the entry and exit server names joined by " > ", for example "A > B".
            binding.multihopText.text =
                server.displayName + " > " + server.exitServer?.displayName
            // The row becomes visible only if the details are expanded; without an exit server it
            // is hidden either way.
            if (binding.locationLayout.visibility == View.VISIBLE) {
                binding.multihopLayout.visibility = View.VISIBLE
            }
        } else {
            binding.multihopLayout.visibility = View.GONE
        }
    }

    // For a limited plan with available bandwidth above zero, formats the bandwidth left and the
    // available bandwidth through getRepresentationTraffic into the short progress string. An
    // unlimited plan or zero available bandwidth shows "-".
    fun updateRemainingData() {
        if (!AppState.getUser().isUnlimited && AppState.getUser().availableBandwidth > 0) {
            binding.remainingText.text =
                context.getString(
                    R.string.TrafficIndicator_ShortProgressText,
                    AppUtil.getRepresentationTraffic(
                        context,
                        AppState.getUser().bandwidthLeft
                    ),
                    AppUtil.getRepresentationTraffic(
                        context,
                        AppState.getUser().availableBandwidth
                    )
                )
        } else {
            binding.remainingText.text = "-"
        }
    }
}
