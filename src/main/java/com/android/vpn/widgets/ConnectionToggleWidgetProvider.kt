/*
 * Draws the connection widget and redraws it on demand: onReceive handles the "refresh_action"
 * broadcast itself and passes every other intent, onUpdate included, to AppWidgetProvider. Both
 * paths build each widget through views, which a subclass overrides to supply its own layout while
 * the refresh and update steps stay shared here.
 */
package com.android.vpn.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.WidgetVpnConnectActivity

/**
 * The one-tap widget: shows the connection state and toggles the VPN through
 * [WidgetVpnConnectActivity]. Without a login it shows the error layout, which opens the login.
 * AppUtil.updateWidgets sends "refresh_action" with "isVpnConnected" on every state change.
 */
open class ConnectionToggleWidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == "refresh_action") {
            // A broadcast without the extra falls back to the state MyApplication holds.
            val connected = intent.getBooleanExtra("isVpnConnected", MyApplication.isVpnConnected)
            val manager = AppWidgetManager.getInstance(context)
            // javaClass is the runtime class, so a subclass's refresh only touches widgets placed
            // from that subclass, not this one's.
            val ids = manager.getAppWidgetIds(ComponentName(context, javaClass))
            for (id in ids) {
                manager.updateAppWidget(id, views(context, connected))
            }
        } else {
            super.onReceive(context, intent)
        }
    }

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        for (id in ids) {
            manager.updateAppWidget(id, views(context, MyApplication.isVpnConnected))
        }
    }

    open fun views(context: Context, connected: Boolean): RemoteViews {
        // The token is read on every build, so after a login the next refresh or update swaps the
        // error layout for the toggle.
        if (AppState.getToken().isEmpty()) {
            val views = RemoteViews(context.packageName, R.layout.widget_simple_error)
            views.setTextViewText(R.id.action_text, context.getString(R.string.Message_WidgetLoginError))
            views.setOnClickPendingIntent(R.id.widget_root, activityIntent(context, LoginActivity::class.java))
            return views
        }
        val views = RemoteViews(context.packageName, R.layout.widget_simple)
        views.setImageViewResource(R.id.image_view, stateImage(connected))
        views.setOnClickPendingIntent(R.id.widget_root, activityIntent(context, WidgetVpnConnectActivity::class.java))
        return views
    }

    fun stateImage(connected: Boolean) = if (connected) R.drawable.ic_connected else R.drawable.ic_disconnected

    fun activityIntent(context: Context, activity: Class<*>): PendingIntent {
        val intent = Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Every call uses request code 0, but the PendingIntents for different activities stay
        // apart because their component differs.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
