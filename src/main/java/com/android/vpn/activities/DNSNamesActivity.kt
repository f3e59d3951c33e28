/*
 * Shows one list of DNS names, whose kind comes from the EXTRA_DNS_NAME_TYPE string extra and
 * defaults to whitelisted names. The kind sets both the action bar title and what DnsNamesAdapter
 * loads. Each item change reported by the adapter shows a reconnect toast, and the result is
 * always RESULT_OK.
 */
package com.android.vpn.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.vpn.activities.select.SimpleDividerItemDecoration
import com.android.vpn.adapters.DnsNamesAdapter
import com.android.vpn.databinding.ActivityDnsNamesBinding

class DNSNamesActivity : BaseActivity<ActivityDnsNamesBinding?>() {
    /**
     * Replaced in onCreate when the intent names another constant.
     */
    var dnsNamesType: DNS_NAMES_TYPE = DNS_NAMES_TYPE.WHITELISTED_DNS_NAMES

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDnsNamesBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        // extract extra type
        val typeName = intent.getStringExtra("EXTRA_DNS_NAME_TYPE")
        // A missing or empty extra keeps the default, while a non-matching name makes valueOf
        // throw IllegalArgumentException.
        if (typeName != null && typeName.isNotEmpty()) {
            dnsNamesType = DNS_NAMES_TYPE.valueOf(typeName)
        }
        if (actionBar != null) {
            actionBar!!.title?.setText(dnsNamesType.title)
            actionBar!!.backButton?.setOnClickListener { v: View -> onBackClicked(this, v) }
        }
        val inflater = layoutInflater
        val dnsNamesAdapter = DnsNamesAdapter(
            this,
            inflater,
            dnsNamesType,
            binding!!.list,
            object : DnsNamesAdapter.DnsNamesAdapterCallback {
                override fun onItemChanged() {
                    // This fires for every item the adapter reports as changed.
                    showChangeRequiresReconnectToast(this@DNSNamesActivity)
                }
            }
        )
        binding?.list?.adapter = dnsNamesAdapter
        binding?.list?.layoutManager = LinearLayoutManager(this)
        binding?.list?.itemAnimator = DefaultItemAnimator()
        binding?.list?.addItemDecoration(SimpleDividerItemDecoration(this))
        // Data is loaded only after the list has its adapter, layout manager and decorations.
        dnsNamesAdapter.reloadData()
        // The result is RESULT_OK before the user changes anything.
        setResult(RESULT_OK)
    }

    companion object {
        private fun onBackClicked(activity: DNSNamesActivity, view: View) {
            activity.finish()
        }
    }
}
