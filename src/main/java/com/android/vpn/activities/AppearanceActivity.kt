/*
 * Shows the appearance settings as a vertical, divided list whose rows come from
 * AppearanceAdapter, reusing the DNS screen's layout binding. The result is set to RESULT_OK as
 * soon as the screen is created, so the caller sees OK however the screen is left.
 */
package com.android.vpn.activities

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.vpn.R
import com.android.vpn.activities.select.SimpleDividerItemDecoration
import com.android.vpn.adapters.AppearanceAdapter
import com.android.vpn.databinding.ActivityDnsBinding

/**
 * Appearance setting screen
 */
class AppearanceActivity : BaseActivity<ActivityDnsBinding?>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDnsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)

        actionBar?.title?.setText(R.string.Common_Appearance)
        actionBar?.backButton?.setOnClickListener { v: View? -> finish() }

        val adapter = AppearanceAdapter(this, layoutInflater)
        binding?.list?.adapter = adapter
        binding?.list?.apply {
            this.layoutManager = LinearLayoutManager(this@AppearanceActivity)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(SimpleDividerItemDecoration(this@AppearanceActivity))
        }
        // Forces a full bind after the layout manager and decorations are attached.
        adapter.notifyDataSetChanged()
        // Set before any user action, so the caller gets RESULT_OK even if nothing is changed.
        setResult(RESULT_OK)
    }
}
