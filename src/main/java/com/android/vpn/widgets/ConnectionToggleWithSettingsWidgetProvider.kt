/*
 * Builds the larger widget layout for the refresh and update paths inherited unchanged from
 * ConnectionToggleWidgetProvider; only views differs, adding a label for the action and the quick
 * server's name.
 */
package com.android.vpn.widgets

import android.content.Context
import android.widget.RemoteViews
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.WidgetConfigurationActivity
import com.android.vpn.activities.WidgetVpnConnectActivity

/**
 * The widget with settings: the connect/disconnect toggle, and the quick server chosen in
 * [WidgetConfigurationActivity], which its settings part opens.
 */
class ConnectionToggleWithSettingsWidgetProvider : ConnectionToggleWidgetProvider() {

    override fun views(context: Context, connected: Boolean): RemoteViews {
        if (AppState.getToken().isEmpty()) {
            val views = RemoteViews(context.packageName, R.layout.widget_settings_error)
            views.setTextViewText(R.id.action_text, context.getString(R.string.Message_WidgetLoginError))
            // Both the logo area and the message open LoginActivity, so a tap on either part leads
            // to the login.
            views.setOnClickPendingIntent(R.id.app_logo_layout, activityIntent(context, LoginActivity::class.java))
            views.setOnClickPendingIntent(R.id.action_text, activityIntent(context, LoginActivity::class.java))
            return views
        }
        val views = RemoteViews(context.packageName, R.layout.widget_settings)
        views.setImageViewResource(R.id.image_view, stateImage(connected))
        views.setTextViewText(
            R.id.action_text,
            context.getString(if (connected) R.string.Action_DisconnectVPN else R.string.Action_ConnectToVPN)
        )
        // With no quick server chosen, the settings part shows the locations page title instead of
        // a server name.
        views.setTextViewText(
            R.id.settings_text,
            AppState.getQuickServer()?.displayName ?: context.getString(R.string.LocationsPage_Title)
        )
        views.setOnClickPendingIntent(R.id.connection_layout, activityIntent(context, WidgetVpnConnectActivity::class.java))
        // Each area gets its own activity: the connection part toggles the VPN, and the settings
        // part opens the configuration screen.
        views.setOnClickPendingIntent(R.id.settings_layout, activityIntent(context, WidgetConfigurationActivity::class.java))
        return views
    }
}
