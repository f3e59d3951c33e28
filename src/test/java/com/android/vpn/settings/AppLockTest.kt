/*
 * Sets up a PIN from the Lock app screen and checks where it takes effect. setUpPin signs in,
 * opens the screen from Settings and submits the set-up panel, which setupPanel finds by its exact
 * view class. The lock-screen test fakes leaving and returning by changing the importance that
 * ActivityManager reports for this process around the tab bar's lifecycle calls. The tab bar then
 * starts LockScreenActivity, which must refuse a wrong PIN and ignore back. The biometrics test
 * changes the answer of the shadowed BiometricManager.
 */
package com.android.vpn.settings

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LockAppActivity
import com.android.vpn.activities.LockScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app lock, its PIN, the lock screen on return from the background, and biometrics. */
class AppLockTest : SignedInTest() {

    /** The process's importance as the system reports it to ActivityManager.getMyMemoryState. */
    private fun processImportance(importance: Int) {
        // The shadow reports only the processes set here, so this single entry for the current pid
        // is all the state there is.
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().also {
            it.pid = Process.myPid()
            it.processName = app.packageName
            it.importance = importance
        }))
    }

    private fun setUpPin(pin: String, confirmation: String): LockAppActivity {
        val tabBar = openSettings(signIn())
        val (lockApp, _) = openFromSettings(tabBar, R.id.lock_app_field)
        lockApp.findViewById<View>(R.id.pin_setup_layout).performClick()
        // idle() lets the main looper show the panel before its fields are looked up.
        idle()
        val panel = setupPanel(lockApp)
        panel.findViewById<EditText>(R.id.pin).setText(pin)
        panel.findViewById<EditText>(R.id.confirmPin).setText(confirmation)
        panel.findViewById<View>(R.id.save).performClick()
        idle()
        return lockApp as LockAppActivity
    }

    /** The PIN set-up panel that the screen shows (its change panel shares the view ids). */
    private fun setupPanel(lockApp: android.app.Activity): View {
        // The search starts from that window's root view, so it covers the whole screen, including
        // any panel added to it.
        val root = lockApp.findViewById<android.view.ViewGroup>(R.id.pin_setup_layout).rootView
        fun find(v: View): View? {
            // An exact class check, so a subclass of SetupPinView is skipped even if it shares the
            // view ids.
            if (v.javaClass == com.android.vpn.views.SetupPinView::class.java) return v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // The !! fails the test if no such panel is present.
        return find(root)!!
    }

    @Test
    fun pinLocksTheAppOnReturnFromTheBackground() {
        val lockApp = setUpPin("482916", "482916")
        // A matching pair of six digits is stored unchanged.
        assertEquals("482916", AppState.getPIN())
        assertEquals(app.getString(R.string.LockApp_ChangePin), lockApp.findViewById<TextView>(R.id.pin_setup_label).text.toString())
        assertEquals(View.VISIBLE, lockApp.findViewById<View>(R.id.enableAutoLock).visibility)

        // The user leaves the app, then comes back to it.
        val tabBar = tabBarController!!
        // The importance is set to cached before pause and stop, and back to foreground before
        // restart and resume; in the other order the app would not see the trip to the background.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        tabBar.pause().stop()
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        tabBar.restart().resume()
        // The lock screen's start is read from the application's shadow rather than from the tab
        // bar's.
        val lock = shadowOf(app).nextStartedActivity
        assertEquals(LockScreenActivity::class.java.name, lock.component!!.className)
        val screen = launch(lock).get()

        screen.findViewById<EditText>(R.id.pin).setText("000000")
        screen.findViewById<View>(R.id.save).performClick()
        // A wrong PIN shows the note and leaves the screen open.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.incorrectPin).visibility)
        assertEquals("Incorrect pin note", screen.findViewById<TextView>(R.id.incorrectPin).text.toString())
        screen.onBackPressed()
        // Back must not dismiss the lock screen.
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.pin).setText("482916")
        // Typing again hides the old incorrect-PIN note.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.incorrectPin).visibility)
        screen.findViewById<View>(R.id.save).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun shortOrMismatchedPinIsRefused() {
        // "1234" has four digits, below the allowed length, so the save is refused with a length
        // error on the PIN field.
        val panel = setupPanel(setUpPin("1234", "1234"))
        assertEquals(app.getString(R.string.LockApp_ValidationError_AllowedLength), panel.findViewById<EditText>(R.id.pin).error)
        panel.findViewById<EditText>(R.id.pin).setText("123456")
        panel.findViewById<EditText>(R.id.confirmPin).setText("123457")
        panel.findViewById<View>(R.id.save).performClick()
        assertEquals(app.getString(R.string.LockApp_ValidationError_PinsDoesntMatch), panel.findViewById<EditText>(R.id.confirmPin).error)
        // Neither the short PIN nor the mismatched one was stored.
        assertEquals(null, AppState.getPIN())
    }

    @Test
    fun biometricsAreOfferedOnlyWhereTheDeviceCanUseThem() {
        val biometrics = org.robolectric.shadow.api.Shadow.extract<org.robolectric.shadows.ShadowBiometricManager>(
            app.getSystemService(android.hardware.biometrics.BiometricManager::class.java))
        biometrics.setCanAuthenticate(false)
        val lockApp = setUpPin("482916", "482916")
        assertEquals(View.GONE, lockApp.findViewById<View>(R.id.bionic_auth).visibility)

        biometrics.setCanAuthenticate(true)
        // A fresh screen is launched so that it reads the changed biometric answer; the first
        // screen was set up while that answer was false.
        val again = launch(android.content.Intent(app, LockAppActivity::class.java)).get()
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.bionic_auth).visibility)
    }
}
