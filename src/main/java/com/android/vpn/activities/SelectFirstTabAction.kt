/*
 * Wraps selecting the tab at index 0 as a single action object.
 */
package com.android.vpn.activities

class SelectFirstTabAction(private val activity: TabBarActivity) {
    fun run() = activity.selectTab(0)
}
