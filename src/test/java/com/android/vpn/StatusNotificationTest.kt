/*
 * With connection notifications set to always, this test connects and disconnects through the
 * toggle. It reads the notification with id 2 from the shadow NotificationManager and checks its
 * title after each change, and the label of its single action while connected.
 */
package com.android.vpn

import android.app.NotificationManager
import com.android.vpn.models.ConnectionNotification
import com.android.vpn.utils.DataUtil
import com.android.vpn.vpn.VpnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The ongoing status notification follows the VPN state and offers the toggle action. */
class StatusNotificationTest : VpnHost() {

    @Test
    fun notificationFollowsConnection() {
        DataUtil.saveConnectionNotification(ConnectionNotification.ALWAYS)
        val tabBar = login("premium-user", "premium-pass-1")
        val shade = shadowOf(tabBar.getSystemService(NotificationManager::class.java))
        // The title is read from the android.title extra; it is null until the notification
        // exists, which lets await keep retrying.
        fun title() = shade.getNotification(2)?.extras?.getCharSequence("android.title")?.toString()

        tapToggle(tabBar)
        assertTrue(await { title() == tabBar.getString(R.string.Notify_ProtectionEnabledTitle) })
        val action = shade.getNotification(2).actions.single()
        assertEquals(tabBar.getString(R.string.MainPage_DisableVPN), action.title.toString())

        tapToggle(tabBar)
        assertTrue(await { title() == tabBar.getString(R.string.Notify_ProtectionDisabledTitle) })
    }
}
