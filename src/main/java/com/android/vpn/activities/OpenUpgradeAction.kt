/*
 * Wraps the activity's call that opens the upgrade view as an action.
 */
package com.android.vpn.activities

class OpenUpgradeAction(private val activity: TabBarActivity) {
    fun run() = activity.openUpgradeView()
}
