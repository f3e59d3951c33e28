/*
 * Lets the user choose the parental filter age limit. The stored DNS filter's pg value is mapped
 * to a ParentalAge constant, which the adapter marks as current. Choosing the same age cancels. A
 * different age is written into the filter's pg and saved through AppState.
 */
package com.android.vpn.activities.select

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.ParentalAgeAdapter
import com.android.vpn.models.ParentalAge
import com.android.vpn.models.wrappers.DNSFilterWrapper

class ParentalAgeListActivity : AListActivity() {

    /**
     * Read when the activity is constructed, before onCreate. It is changed in place on selection
     * and then saved.
     */
    private var dnsFilter: DNSFilterWrapper = AppState.getDNSFilter()
    private lateinit var initialAge: ParentalAge

    override val titleResId: Int
        get() = R.string.Filters_ParentalFilterAgeLimit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun loadList() {
        // The constant name is NAME_PREFIX followed by pg. valueOf throws IllegalArgumentException
        // if no constant has that name.
        initialAge =  ParentalAge.valueOf(ParentalAge.NAME_PREFIX + dnsFilter.pg)

        binding?.list?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.loadingProgress?.visibility = View.GONE
        val adapter = ParentalAgeAdapter(binding!!.list, initialAge)
        adapter.setOnItemClickListener(object : ParentalAgeAdapter.OnItemClickListener {
            override fun onItemSelected(clickedParentalAge: ParentalAge) {
                if (initialAge == clickedParentalAge) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    return
                }

                // Only the age number goes into the filter, not the constant.
                dnsFilter.pg = clickedParentalAge.age


                AppState.saveDNSFilter(dnsFilter)

                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        binding?.list?.adapter = adapter
        // All ages in enum order, set after the adapter is attached.
        adapter.setData(ParentalAge.values().toList())
    }
}
