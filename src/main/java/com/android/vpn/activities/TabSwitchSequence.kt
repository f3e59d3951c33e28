/*
 * Waits 400 ms, selects the first tab, waits 300 ms, then recreates the activity, running each UI
 * step on the main dispatcher.
 */
package com.android.vpn.activities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TabSwitchSequence(private val activity: TabBarActivity) {
    suspend fun run() {
        delay(400L)
        withContext(Dispatchers.Main) { SelectFirstTabAction(activity).run() }
        delay(300L)
        withContext(Dispatchers.Main) { RecreateActivityAction(activity).run() }
    }
}
