/*
 * Shows the IPv4 and IPv6 addresses with localized labels and a country flag taken from a
 * GeoIpResponse; setLabels refreshes the labels through refreshUI before filling in the values.
 */
package com.android.vpn.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.widget.TextViewCompat
import com.android.vpn.R
import com.android.vpn.databinding.ViewIndicatorConnectionStateUpdatedBinding
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.viewmodels.GeoIPViewModel
import com.android.vpn.vpn.VpnUtil
import java.util.Locale

open class IndicatorConnectionStateViewUpdated @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    internal var binding: ViewIndicatorConnectionStateUpdatedBinding
    var geoIPViewModel: GeoIPViewModel? = null

    init {
        binding = ViewIndicatorConnectionStateUpdatedBinding.inflate(LayoutInflater.from(context), this, true)
        // Both address fields shrink uniformly from 11 sp down to 7 sp in 1 sp steps, so long
        // addresses such as full IPv6 strings fit the width.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(binding.ipv6AddressText, 7, 11, 1, TypedValue.COMPLEX_UNIT_SP)
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(binding.ipAddressText, 7, 11, 1, TypedValue.COMPLEX_UNIT_SP)
    }

    @SuppressLint("SetTextI18n")
    fun refreshUI() {
        binding.ipAddressLabel.text = "${context.getString(R.string.Status_YourIP)}"
        binding.ipv6AddressLabel.text = "${context.getString(R.string.Status_YourIPv6)}"
    }

    @SuppressLint("SetTextI18n")
    fun setLabels(response: GeoIpResponse) {
        refreshUI()
        // Locale.ROOT keeps lowercasing independent of the device locale; a null country code
        // falls back to the "global" flag.
        binding.imageView.setImageResource(VpnUtil.getVpnCountryFlag(response.countryCode?.lowercase(Locale.ROOT) ?: "global"))
        binding.ipAddressText.text = if (response.ipAddress.isNullOrEmpty()) "0.0.0.0" else response.ipAddress
        // Only a null IPv6 address becomes "-"; an empty one is shown as empty, unlike the IPv4
        // check above.
        binding.ipv6AddressText.text = response.ipv6Address ?: "-"
    }
}
