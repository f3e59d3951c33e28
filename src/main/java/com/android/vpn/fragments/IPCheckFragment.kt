/*
 * Shows the device's public IP addresses, location, country flag and whether the location is
 * hidden, using geo-IP data held by the GeoIPViewModel companion. The fragment observes the
 * companion's data and loading streams for the lifetime of its view. Each new response is rendered
 * by updateIpInfo, and the loading flag toggles the preloading overlay. The "check again" button
 * shows the overlay and asks an activity-scoped view model instance to refresh. In landscape,
 * values are wrapped in labelled format strings and passed through setHTML, while portrait shows
 * the raw values.
 */
package com.android.vpn.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.R
import com.android.vpn.databinding.FragmentIpcheckBinding
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.viewmodels.GeoIPViewModel
import com.android.vpn.vpn.VpnUtil
import java.util.Locale

class IPCheckFragment : BaseFragment<FragmentIpcheckBinding>() {
    private var geoIpViewModel: GeoIPViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so other fragments of that activity share it.
        // With no activity it stays null and the refresh button does nothing.
        activity?.let {
            geoIpViewModel = ViewModelProviders.of(it).get(GeoIPViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View {
        binding = FragmentIpcheckBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()

        observeLoading()

        // The overlay is shown right away, before the loading stream reports anything.
        binding?.checkAgain?.setOnClickListener {
            binding?.preloading?.visibility = VISIBLE
            geoIpViewModel?.refreshIpAddress(false)
        }
        binding?.loadingMsg?.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_light))
    }

    private fun observeData() {
        // Observing with the view's lifecycle owner stops delivery when the view is destroyed, and
        // a recreated view subscribes again.
        GeoIPViewModel.data.observe(viewLifecycleOwner) { geoIpResponse ->
          updateIpInfo(geoIpResponse)
        }
    }

    private fun observeLoading() {
        GeoIPViewModel.loading.observe(viewLifecycleOwner) { isLoading ->
        setPreloadingVisible(isLoading)
        }
    }

    private fun setPreloadingVisible(isLoading: Boolean) {
        binding?.preloading?.visibility = if (isLoading) VISIBLE else GONE
    }

    /**
     * The overlay is hidden on every update. A null response puts "-" in every text field but
     * leaves the image, the flag and the IPv6 row visibility as they were.
     */
    private fun updateIpInfo(geoIpResponse: GeoIpResponse?) {
        binding?.preloading?.visibility = GONE
        if (geoIpResponse != null) {
            // A null isConnected is treated the same as false and shows the visible-location
            // state.
            if (geoIpResponse.isConnected == true) {
                binding?.image?.setImageResource(R.drawable.invisible)
                binding?.connectionText?.setText(R.string.IPCheck_LocationInvisible)
            } else {
                binding?.image?.setImageResource(R.drawable.visible)
                binding?.connectionText?.setText(R.string.IPCheck_LocationVisible)
            }
            val orientation = resources.configuration.orientation
            binding?.ipv4?.text = if (orientation == Configuration.ORIENTATION_LANDSCAPE) getString(R.string.IPCheck_IPv4Address, geoIpResponse.ipAddress) else geoIpResponse.ipAddress
            // Only one of the two IPv6 rows is shown. With an address the address row is shown;
            // without one the capability row is shown instead.
            if (geoIpResponse.ipv6Address != null) {
                binding?.ipv6capLayout?.visibility = GONE
                binding?.ipv6Layout?.visibility = VISIBLE
                binding?.ipv6?.text = if (orientation == Configuration.ORIENTATION_LANDSCAPE) getString(R.string.IPCheck_IPv6Address, geoIpResponse.ipv6Address) else geoIpResponse.ipv6Address
            } else {
                binding?.ipv6Layout?.visibility = GONE
                binding?.ipv6capLayout?.visibility = VISIBLE
                binding?.ipv6cap?.setText(R.string.IPCheck_IPv6Capability)
            }

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val cityName = geoIpResponse.cityName
                val countryName = geoIpResponse.countryName
                // City and country are joined with ", " when both are non-empty, for example
                // "Paris, France". If only one is present it is used alone, and if neither is
                // present the field shows "-".
                if (!cityName.isNullOrEmpty() && !countryName.isNullOrEmpty()) {
                    binding?.location?.text = getString(R.string.IPCheck_Location, geoIpResponse.cityName + ", " + geoIpResponse.countryName)
                } else if (!cityName.isNullOrEmpty()) {
                    binding?.location?.text = getString(R.string.IPCheck_Location, geoIpResponse.cityName)
                } else if (!countryName.isNullOrEmpty()) {
                    binding?.location?.text = getString(R.string.IPCheck_Location, geoIpResponse.countryName)
                } else {
                    binding?.location?.text = getString(R.string.IPCheck_Location, "-")
                }

                // setHTML runs only in landscape, after the formatted texts have been set. The
                // connection text gets it in both orientations.
                binding?.location?.setHTML()
                binding?.ipv6?.setHTML()
                binding?.ipv4?.setHTML()
                binding?.ipv6cap?.setHTML()
            } else {
                val cityName = geoIpResponse.cityName
                val countryName = geoIpResponse.countryName
                if (!cityName.isNullOrEmpty() && !countryName.isNullOrEmpty()) {
                    binding?.location?.text = geoIpResponse.cityName + ", " + geoIpResponse.countryName
                } else if (!cityName.isNullOrEmpty()) {
                    binding?.location?.text = geoIpResponse.cityName
                } else if (!countryName.isNullOrEmpty()) {
                    binding?.location?.text = geoIpResponse.countryName
                } else {
                    binding?.location?.text = "-"
                }
            }

            binding?.connectionText?.setHTML()
            // The country code is lowercased with Locale.ROOT, so "DE" becomes "de" whatever the
            // device locale is. A null code is passed on as an empty string.
            binding?.flag?.setImageResource(VpnUtil.getVpnCountryFlag(geoIpResponse.countryCode?.lowercase(
                    Locale.ROOT) ?: ""))
        } else {
            binding?.location?.text = "-"
            binding?.ipv6?.text = "-"
            binding?.ipv4?.text = "-"
            binding?.ipv6cap?.text = "-"
            binding?.connectionText?.text = "-"
        }
    }
}
