/*
 * Places the two home-screen widgets with Robolectric's shadow AppWidgetManager and taps their
 * views. The toggle widget starts WidgetVpnConnectActivity, which asks for VPN consent and starts
 * services; runStartedServices runs them until MyApplication reports a connection, and the
 * widget's image then follows. The settings widget opens WidgetConfigurationActivity, whose server
 * choice becomes the quick server and shows on the widget; when signed out, the toggle widget
 * leads to login instead.
 */
package com.android.vpn.settings

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.WidgetConfigurationActivity
import com.android.vpn.activities.WidgetVpnConnectActivity
import com.android.vpn.widgets.ConnectionToggleWidgetProvider
import com.android.vpn.widgets.ConnectionToggleWithSettingsWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The two home-screen widgets. */
class WidgetsTest : SignedInTest() {

    /**
     * A getter, so each use wraps the manager of the current application.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Checks the widget's state by the drawable resource that its image view was set from.
     */
    private fun stateImage(widgetId: Int) =
        shadowOf((widgets.getViewFor(widgetId).findViewById<ImageView>(R.id.image_view)).drawable).createdFromResId

    @Test
    fun toggleWidgetConnectsTheVpnAndFollowsItsState() {
        signIn()
        val id = widgets.createWidget(ConnectionToggleWidgetProvider::class.java, R.layout.widget_simple)
        assertEquals(R.drawable.ic_disconnected, stateImage(id))

        // The click only queues the activity start; the test launches it from the queued intent.
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget_root).performClick()
        val toggle = shadowOf(app).nextStartedActivity
        assertEquals(WidgetVpnConnectActivity::class.java.name, toggle.component!!.className)
        val activity = launch(toggle).get()
        assertTrue(waitFor { grantVpnConsent(activity) })
        // Each poll runs the services queued so far, so the started services get their start
        // commands; 15000 is passed as the limit.
        assertTrue(waitFor(15000) { runStartedServices(); MyApplication.isVpnConnected })
        assertEquals(R.drawable.ic_connected, stateImage(id))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun settingsWidgetPicksTheQuickServer() {
        signIn()
        val id = widgets.createWidget(ConnectionToggleWithSettingsWidgetProvider::class.java, R.layout.widget_settings)
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.settings_layout).performClick()
        val configure = shadowOf(app).nextStartedActivity
        assertEquals(WidgetConfigurationActivity::class.java.name, configure.component!!.className)
        val activity = launch(configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).get()
        // The configuration screen's result already carries the widget id before any server is
        // chosen.
        assertEquals(id, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))

        // The server row is awaited before it is tapped.
        assertTrue(waitFor { findText(activity.window.decorView, "Germany") != null })
        clickText(activity.window.decorView, "Germany")
        idle()

        assertEquals("Germany", AppState.getQuickServer()?.displayName)
        assertTrue(activity.isFinishing)
        assertEquals("Germany", widgets.getViewFor(id).findViewById<TextView>(R.id.settings_text).text.toString())
    }

    @Test
    fun signedOutWidgetOpensLogin() {
        // There is no signIn here: the widget shows the login error text, and its tap starts
        // LoginActivity.
        val id = widgets.createWidget(ConnectionToggleWidgetProvider::class.java, R.layout.widget_simple)
        val view = widgets.getViewFor(id)
        assertEquals(app.getString(R.string.Message_WidgetLoginError), view.findViewById<TextView>(R.id.action_text).text.toString())
        view.findViewById<android.view.View>(R.id.widget_root).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

}
