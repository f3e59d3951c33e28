/*
 * Shows a web page fragment for a free renewal upgrade, chosen by the upgrade type that
 * buildIntent puts in the launch intent. onCreate reads that type and hides the error and progress
 * views, then loadFragment either places a FreeRenewalWebViewFragment built from the current
 * user's links into the container or finishes the activity. Activity results that arrive are
 * passed on to whichever fragment is in the container, so the fragment can handle results of
 * screens it started.
 */
package com.android.vpn.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ActivityAccountUpgradeBinding
import com.android.vpn.fragments.FreeRenewalWebViewFragment

class AccountUpgradeActivity : BaseActivity<ActivityAccountUpgradeBinding?>() {

    internal var upgradeType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAccountUpgradeBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        bindViews(binding!!.root)

        // A missing extra reads as 0, so a plain launch still takes the free-renewal path.
        upgradeType = intent.getIntExtra("UPGRADE_TYPE", 0)

        binding?.errorMessage?.visibility = View.GONE
        binding?.progressBar?.visibility = View.GONE

        actionBar?.title?.setText(R.string.Action_Upgrade)

        loadFragment()

        actionBar?.backButton?.setOnClickListener { close() }
    }

    fun loadFragment() {
        var fragment: Fragment? = null
        // Only type 0 has a screen; any other value ends the activity without showing content.
        if (upgradeType == 0) {
            val user = AppState.getUser()
            // Null user links are passed as empty strings, so the fragment always receives
            // non-null arguments.
            fragment = FreeRenewalWebViewFragment.newInstance(
                user.freeLink ?: "",
                user.freeSuccessLink ?: "",
                user.freeFailLink ?: "",
            )
        } else {
            close()
        }

        if (fragment != null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment!!)
                .commitAllowingStateLoss()
        } else {
            close()
        }
    }

    fun close() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The fragment is looked up by container id, so this finds the renewal fragment added in
        // loadFragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        fragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The extra key must stay the same as the one read in onCreate, or the type falls back to
         * 0.
         */
        fun buildIntent(context: Context, upgradeType: Int): Intent {
            val intent = Intent(context, AccountUpgradeActivity::class.java)
            intent.putExtra("UPGRADE_TYPE", upgradeType)
            return intent
        }
    }
}
