package com.android.vpn.login

import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.android.vpn.AppTest
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.InstallerTabBarActivity
import com.android.vpn.fragments.TutorialFragment
import com.android.vpn.viewmodels.ConnectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

/** The launcher activity routes by the stored token and warns when the connectivity probes fail. */
class LaunchTest : AppTest() {

    private fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    @Test
    fun storedTokenGoesToTabBar() {
        AppState.saveToken("a-stored-token")

        val login = launchApp().get()

        assertEquals(InstallerTabBarActivity::class.java.name, startedBy(login)?.component?.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun noTokenShowsOnboardingAndNoWarningWhenProbesAnswer() {
        // as in a new process: no probe result yet (the tests share one)
        ConnectionViewModel.connected = MutableLiveData()

        val login = launchApp().get() as AppCompatActivity

        assertNull(startedBy(login))
        assertFalse(login.isFinishing)
        assertTrue(login.supportFragmentManager.findFragmentById(R.id.login_container) is TutorialFragment)
        // the probe hosts point at the stand-in, which answers them on port 80
        assertTrue(waitFor { ConnectionViewModel.connected.value != null })
        assertEquals(true, ConnectionViewModel.connected.value)
        assertTrue(latestPopup()?.isShowing != true)
    }

    @Test
    fun failedProbesShowNoNetworkTooltip() {
        // nothing answers on port 80 any more, so every probe fails
        ApiServer.start(0, 4321)
        ConnectionViewModel.connected = MutableLiveData()

        val login = launchApp().get()

        assertTrue(waitFor(20000) { latestPopup()?.isShowing == true })
        assertEquals(false, ConnectionViewModel.connected.value)
        val text = latestPopup()!!.contentView.findViewById<TextView>(R.id.titleView).text.toString()
        assertEquals(login.getString(R.string.Message_CheckNetwork), text)
    }
}
