/*
 * Shows the upgrade screen by inflating its binding, setting the binding's root as the content
 * view, and binding views on that root.
 */
package com.android.vpn.activities

import android.os.Bundle

import com.android.vpn.databinding.ActivityUpgradeBinding

class UpgradeActivity : BaseActivity<ActivityUpgradeBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpgradeBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        bindViews(binding!!.root)
    }
}
