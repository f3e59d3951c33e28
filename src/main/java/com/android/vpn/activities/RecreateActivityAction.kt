/*
 * Wraps recreating the tab bar activity as a single action object.
 */
package com.android.vpn.activities

class RecreateActivityAction(private val activity: TabBarActivity) {
    fun run() = activity.recreate()
}
