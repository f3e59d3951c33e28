package com.android.vpn.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.android.vpn.AppTest
import com.android.vpn.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Base of the account-area tests: AppTest plus the steps these jobs share. */
abstract class AccountAreaTest : AppTest() {

    /** Starts the app, logs in through its login page and returns the tab bar screen it opens. */
    fun logIn(username: String, password: String): Activity {
        val login = launchApp().get()
        login.findViewById<View>(R.id.goToLoginButton).performClick()
        waitFor(500) { false }
        login.findViewById<EditText>(R.id.login_username).setText(username)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        assertTrue("login did not finish", waitFor { login.isFinishing })
        val tab = followStarted(login)!!.get()
        waitFor(2000) { false }
        return tab
    }

    /** Taps the Settings tab and then the row [rowId]; returns the screen that the row opens. */
    fun openFromSettings(tab: Activity, rowId: Int): ActivityController<out Activity> {
        tab.findViewById<View>(R.id.settings_tab).performClick()
        waitFor(300) { false }
        tab.findViewById<View>(rowId).performClick()
        val started = startedOf(tab, null)
        assertNotNull("the settings row opened nothing", started)
        return launch(started!!)
    }

    /** The next activity that [from] started (of [cls] if given, skipping others); null if none. */
    fun startedOf(from: Activity, cls: Class<*>?): Intent? {
        while (true) {
            val next = shadowOf(from).nextStartedActivity ?: return null
            if (cls == null || next.component?.className == cls.name) return next
        }
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Runs what the main looper holds (dialog buttons post their clicks). */
    fun idle() {
        waitFor(0) { false }
    }
}
