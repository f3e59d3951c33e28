/*
 * Drives the network protection screen through its two checkbox rows and checks that each tap is
 * written to AppState at once and that a second launch of the same intent reads the saved kill
 * switch back.
 */
package com.android.vpn

import android.content.Intent
import android.view.View
import com.android.vpn.activities.NetworkProtectionActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The network protection screen saves the kill switch and LAN access, and shows them again. */
class NetworkProtectionTest : AppTest() {

    /**
     * Every settings row holds its own checkbox under the shared id settings_field_checkbox, so
     * the row is found by [row] first and the checkbox is looked up inside it.
     */
    private fun checkbox(screen: android.app.Activity, row: Int) =
        screen.findViewById<View>(row).findViewById<android.widget.CheckBox>(R.id.settings_field_checkbox)

    @Test
    fun killSwitchAndLanAccessAreSaved() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NetworkProtectionActivity::class.java)
        val screen = launch(intent).get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.killswitch).findViewById<View>(R.id.upgradeButton).visibility)
        checkbox(screen, R.id.killswitch).performClick()
        checkbox(screen, R.id.local_network).performClick()
        assertEquals(true, AppState.killSwitchEnabled())
        assertEquals(true, AppState.isLocalNetworkAllowed())

        // A fresh launch reads the stored state; its tap on LAN access turns it from true back to
        // false, which shows the click flips the value rather than setting it.
        val again = launch(intent).get()
        assertEquals(true, checkbox(again, R.id.killswitch).isChecked)
        checkbox(again, R.id.local_network).performClick()
        assertEquals(false, AppState.isLocalNetworkAllowed())
    }
}
