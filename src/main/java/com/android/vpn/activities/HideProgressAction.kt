/*
 * Waits 200 ms, then hides the activity's progress view and sets the shared hideProgress flag to
 * true.
 */
package com.android.vpn.activities

import com.android.vpn.viewmodels.BaseViewModel

import kotlinx.coroutines.delay

class HideProgressAction(private val activity: TabBarActivity) {
    suspend fun run() {
        delay(200L)
        activity.hideProgress()
        BaseViewModel.hideProgress.value = true
    }
}
