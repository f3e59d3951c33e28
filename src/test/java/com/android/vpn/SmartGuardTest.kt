/*
 * Checks that the SmartGuard checkboxes are saved to AppState's DNS filter, and that tapping the
 * VPN toggle sends that filter with the access token to the backend, which records it in
 * dnsFilters. When the token is refused, it is cleared and nothing is recorded. VpnHost supplies
 * login, tapToggle and await.
 */
package com.android.vpn

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import com.android.vpn.activities.SmartGuardActivity
import com.android.vpn.vpn.VpnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiServer

/** SmartGuard toggles are saved and sent to the in-tunnel /filter after connecting. */
class SmartGuardTest : VpnHost() {

    /**
     * Each tap flips one row's checkbox, so the later assertion holds only if both start off;
     * finishing the screen brings the tab bar back to the front.
     */
    private fun enableAdsAndMalware() {
        val screen = launch(Intent(RuntimeEnvironment.getApplication(), SmartGuardActivity::class.java)).get()
        for (row in listOf(R.id.block_ads, R.id.malware_protection)) {
            screen.findViewById<View>(row).findViewById<CheckBox>(R.id.settings_field_checkbox).performClick()
        }
        screen.finish()
    }

    @Test
    fun filterIsSentAfterConnect() {
        val tabBar = login("premium-user", "premium-pass-1")
        enableAdsAndMalware()
        assertTrue(AppState.getDNSFilter().ads && AppState.getDNSFilter().malware)

        tapToggle(tabBar)
        assertTrue(await { ApiServer.backend().dnsFilters().isNotEmpty() })
        // single() requires exactly one recorded filter. Trackers was never tapped, so it must
        // arrive as false.
        val sent = ApiServer.backend().dnsFilters().values.single()
        assertEquals(true, sent.get("ads").asBoolean)
        assertEquals(true, sent.get("malware").asBoolean)
        assertEquals(false, sent.get("trackers").asBoolean)
        assertEquals(AppState.getAccessToken(), sent.get("accessToken").asString)
    }

    @Test
    fun refusedFilterClearsTheAccessToken() {
        val tabBar = login("premium-user", "premium-pass-1")
        enableAdsAndMalware()
        AppState.saveAccessToken("revoked-token")

        tapToggle(tabBar)
        // The tunnel still comes up when the filter is refused; only the stored token is dropped.
        assertTrue(await { MyApplication.isVpnConnected && AppState.getAccessToken() == null })
        assertNull(AppState.getAccessToken())
        assertTrue(ApiServer.backend().dnsFilters().isEmpty())
    }
}
