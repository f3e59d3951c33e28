/*
 * Checks the boot receiver by broadcasting BOOT_COMPLETED and reading the next service that the
 * application started: none while auto-connect is off, and the network scheduler service in
 * foreground mode once it is on.
 */
package com.android.vpn

import android.content.Intent
import com.android.vpn.services.NetworkSchedulerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** After a reboot the boot receiver resumes auto-connect, and only when it is on. */
class BootTest : AppTest() {

    private fun boot(): Intent? {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The condition never holds, so this only turns the main looper for half a second while
        // the broadcast is handled.
        waitFor(500) { false }
        return shadowOf(app).nextStartedService
    }

    @Test
    fun bootStartsNetworkMonitoringWhenAutoConnectIsOn() {
        assertNull(boot())

        AppState.setAutoConnect(true)
        val started = boot()!!
        assertEquals(NetworkSchedulerService::class.java.name, started.component!!.className)
        assertEquals(NetworkSchedulerService.ACTION_START_FOREGROUND, started.action)
        assertEquals(true, NetworkSchedulerService.fromBoot)
    }
}
