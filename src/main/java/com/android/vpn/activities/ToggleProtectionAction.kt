/*
 * Toggles protection on the fragment at adapter position 0, cast to VPNFragment.
 */
package com.android.vpn.activities

import com.android.vpn.fragments.VPNFragment

class ToggleProtectionAction(private val activity: TabBarActivity) {
    fun run() = (activity.adapter?.getItem(0) as VPNFragment).toggleProtection()
}
