/*
 * Tests custom server host names entered in two ways: typed into the add form on the Servers tab,
 * or saved under the CUSTOM_HOST preference before the application's onCreate runs. Each test
 * starts from freshProcess, so the repositories and shared LiveData hold nothing from earlier
 * tests. The test then reads the list through customSection and the stored entries through
 * AppState.getCustomServers.
 */
package com.android.vpn

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.android.vpn.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Custom server host names, added on the Servers tab or handed over at app start. */
class CustomServerTest : AppTest() {

    @Before
    fun newProcess() = freshProcess()

    /**
     * Returns the row texts between the upper-cased Custom Locations header and the next
     * Recommended or All Countries header. For example, the rows HEADER, Office, RECOMMENDED give
     * [Office], and with no such header the result is empty.
     */
    private fun customSection(tabBar: Activity, page: com.android.vpn.fragments.ServersBaseFragment): List<String> {
        val header = tabBar.getString(R.string.Servers_CustomLocations).uppercase()
        val others = listOf(R.string.Servers_Recommended, R.string.Servers_AllCountries).map { tabBar.getString(it).uppercase() }
        return rows(page).dropWhile { it != header }.drop(1).takeWhile { it !in others }
    }

    @Test
    fun addedHostBecomesASelectableLocationAndAWrongHostIsRefused() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val all = serversPage(tabBar)
        waitFor { rows(all).size > 1 }
        val button = tabBar.findViewById<View>(R.id.addCustomServerButton)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val name = tabBar.findViewById<EditText>(R.id.displayName)
        val host = tabBar.findViewById<EditText>(R.id.hostname)

        name.setText("Office")
        host.setText("office.example.org")
        tabBar.findViewById<View>(R.id.addLocation).performClick()
        // The first host is refused: the field shows an error and no custom server is stored.
        assertNotNull(host.error)
        assertEquals(emptyList<Any>(), AppState.getCustomServers())

        host.setText("office.vpnhost.example")
        tabBar.findViewById<View>(R.id.addLocation).performClick()
        // The list updates asynchronously, so the test waits for the custom section before
        // comparing it.
        waitFor { customSection(tabBar, all) == listOf("Office") }
        assertEquals(listOf("Office"), customSection(tabBar, all))
        assertEquals("office.vpnhost.example", AppState.getCustomServers().single().hostname)
    }

    @Test
    fun planWithoutCustomServersHasNoAddButton() {
        val tabBar = logIn("free-user", "free-pass-1")
        serversPage(tabBar)
        assertEquals(View.GONE, tabBar.findViewById<View>(R.id.addCustomServerButton).visibility)
    }

    @Test
    fun hostHandedOverBeforeStartIsAddedOnce() {
        Preferences.save("CUSTOM_HOST", "home.vpnnodes.example")
        // The host's part: the process starts, and with it the application.
        (RuntimeEnvironment.getApplication() as MyApplication).onCreate()
        // onCreate removes the handed-over preference, so a later start cannot add the same host a
        // second time.
        assertNull(Preferences["CUSTOM_HOST"])

        val tabBar = logIn("premium-user", "premium-pass-1")
        val all = serversPage(tabBar)
        waitFor { customSection(tabBar, all).size == 1 }
        // No display name was handed over, so the entry appears under the default name.
        assertEquals(listOf("Custom server"), customSection(tabBar, all))
        assertEquals("home.vpnnodes.example", AppState.getCustomServers().single().hostname)
    }
}
