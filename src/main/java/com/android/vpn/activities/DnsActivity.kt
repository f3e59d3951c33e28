/*
 * Shows the DNS configuration list, whose rows DnsAdapter builds and loads. The action bar back
 * button finishes the activity, and the result is always RESULT_OK.
 */
package com.android.vpn.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.vpn.R
import com.android.vpn.activities.select.SimpleDividerItemDecoration
import com.android.vpn.adapters.DnsAdapter
import com.android.vpn.databinding.ActivityDnsBinding

class DnsActivity : BaseActivity<ActivityDnsBinding?>() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDnsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)
        if (actionBar != null) {
            actionBar!!.title?.setText(R.string.UI_settingsForm_ConfigureDNS)
            // Back is wired only when the action bar exists; without it this screen sets no back
            // handler.
            actionBar!!.backButton?.setOnClickListener { view: View -> onBackClicked(this, view) }
        }
        val inflater = layoutInflater
        val dnsAdapter = DnsAdapter(this, inflater, binding!!.list)
        binding?.list?.adapter = dnsAdapter
        binding?.list?.layoutManager = LinearLayoutManager(this)
        binding?.list?.itemAnimator = DefaultItemAnimator()
        binding?.list?.addItemDecoration(SimpleDividerItemDecoration(this))

        // reload data
        dnsAdapter.reloadData()
        // The caller gets RESULT_OK on every exit, even when nothing was changed.
        setResult(RESULT_OK)
    }

    companion object {
        private fun onBackClicked(activity: DnsActivity, view: View) {
            activity.finish()
        }
    }
}
