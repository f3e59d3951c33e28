package com.android.vpn.login

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.android.vpn.AppTest
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the app with no session and taps "Existing user" on the start screen. */
internal fun AppTest.openLoginPage(): LoginActivity {
    val login = launchApp().get() as LoginActivity
    login.findViewById<View>(R.id.goToLoginButton).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return login
}

/** Types the credentials into the login page that [login] shows and taps the login button. */
internal fun tryLogin(login: Activity, username: String, password: String) {
    login.findViewById<EditText>(R.id.login_username).setText(username)
    login.findViewById<EditText>(R.id.login_password).setText(password)
    login.findViewById<View>(R.id.login_button).performClick()
}

/** Logs in through the start screen and opens the screen that the app starts after the login. */
internal fun AppTest.logIn(username: String, password: String): Activity {
    val login = openLoginPage()
    tryLogin(login, username, password)
    assertTrue("login did not finish", waitFor { login.isFinishing })
    return followStarted(login)!!.get()
}

/** The activity that [from] started last, without taking it off the list; null if none. */
internal fun AppTest.startedBy(from: Activity): Intent? = shadowOf(from).peekNextStartedActivity()

/** The message of the dialog shown last, or null. */
internal fun latestDialogMessage(): String? {
    val dialog: Dialog = ShadowDialog.getLatestDialog() ?: return null
    if (!dialog.isShowing) return null
    return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/** The HTTP status with which the API stand-in answers GET /v2/user for [token]. */
internal fun AppTest.userStatus(token: String): Int {
    val connection = URL(apiUrl + "v2/user").openConnection() as HttpURLConnection
    connection.setRequestProperty("X-Token", token)
    return try {
        connection.responseCode
    } finally {
        connection.disconnect()
    }
}
