package com.android.vpn.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.android.vpn.AppTest
import com.android.vpn.R
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.services.VpnManagerService
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.strongswan.android.logic.VpnStateService

/** Signs in from the launcher screen as a new user would, and walks the settings screens. */
abstract class SignedInTest : AppTest() {
    

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Launcher → "Existing user" → login form → the tab bar that the app opens. */
    fun signIn(user: String = "premium-user", password: String = "premium-pass-1"): TabBarActivity {
        val login = launchApp().get()
        login.findViewById<View>(R.id.goToLoginButton).performClick()
        idle()
        login.findViewById<EditText>(R.id.login_username).setText(user)
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        assertTrue("login did not finish: " + visibleTexts(login) + " token=" + com.android.vpn.AppState.getToken(), waitFor { login.isFinishing })
        tabBarController = followStarted(login)!!
        val tabBar = tabBarController!!.get() as TabBarActivity
        waitFor(3000) { false }
        return tabBar
    }

    var tabBarController: org.robolectric.android.controller.ActivityController<out Activity>? = null

    /** The latest dialog that the app showed. */
    fun latestDialog() = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    fun dialogMessage(dialog: androidx.appcompat.app.AlertDialog) =
        dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()

    /** The settings tab of [tabBar], after a tap on its tab. */
    fun openSettings(tabBar: TabBarActivity): TabBarActivity {
        tabBar.findViewById<View>(R.id.settings_tab).performClick()
        idle()
        return tabBar
    }

    /** Taps the settings row [rowId] and launches the screen that it starts; returns it with the request. */
    fun openFromSettings(tabBar: TabBarActivity, rowId: Int): Pair<Activity, Intent> {
        tabBar.findViewById<View>(rowId).performClick()
        idle()
        val request = shadowOf(tabBar).peekNextStartedActivity()!!
        val screen = followStarted(tabBar)!!.get()
        return screen to request
    }

    /** Hands the finished [screen]'s result back to [tabBar], as the system does. */
    fun returnResult(tabBar: Activity, request: Intent, screen: Activity) {
        val shadow = shadowOf(screen)
        shadowOf(tabBar).receiveResult(request, shadow.resultCode, shadow.resultIntent)
        idle()
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** The host's part of binding the IKEv2 engine's service, which Robolectric does not do itself. */
    @Before
    fun engineBindable() {
        val engine = Robolectric.setupService(VpnStateService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            android.content.ComponentName(app, VpnStateService::class.java), engine.onBind(null)
        )
    }

    /** The user's "OK" on the system's VPN consent screen, once [activity] has asked for it. */
    fun grantVpnConsent(activity: Activity): Boolean {
        while (true) {
            val request = shadowOf(activity).nextStartedActivityForResult ?: return false
            if (request.intent.component?.packageName == app.packageName) continue
            org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
            idle()
            return true
        }
    }

    /** The protocols of the VPN starts that the app asked for since the last call (drains the started services). */
    fun vpnStarts(): List<String?> {
        val starts = ArrayList<String?>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == VpnManagerService::class.java.name && intent.action == VpnManagerService.START_VPN_SERVICE) {
                starts.add(intent.getStringExtra(VpnManagerService.EXTRA_PROTOCOL_TYPE))
            }
        }
        return starts
    }

    /** Creates each service that the app started (once) and hands it its start commands, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className) as Class<android.app.Service>
            val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
    }

    private val services = HashMap<Class<*>, org.robolectric.android.controller.ServiceController<out android.app.Service>>()
    private var startId = 0
}

/** The first visible text view under [root] whose text is [text]. */
fun findText(root: android.view.View, text: String): android.widget.TextView? {
    if (root.visibility != android.view.View.VISIBLE) return null
    if (root is android.widget.TextView && root.text.toString() == text) return root
    if (root is android.view.ViewGroup) {
        for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
    }
    return null
}

/** Taps the view showing [text], through the nearest ancestor that listens for clicks. */
fun clickText(root: android.view.View, text: String) {
    var view: android.view.View? = findText(root, text) ?: throw AssertionError("no \"$text\" shown")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? android.view.View
    (view ?: throw AssertionError("\"$text\" is not clickable")).performClick()
}
