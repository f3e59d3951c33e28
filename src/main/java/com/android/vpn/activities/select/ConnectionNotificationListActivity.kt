/*
 * Lets the user pick the connection notification option from every ConnectionNotification value.
 * The stored option is read once and passed to the adapter to mark the current choice. Picking
 * that same option cancels. Picking another saves it, rebuilds the notification and returns
 * RESULT_OK.
 */
package com.android.vpn.activities.select

import android.app.Activity
import android.view.View
import com.android.vpn.R
import com.android.vpn.adapters.ConnectionNotificationAdapter
import com.android.vpn.models.ConnectionNotification
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.NotificationUtil

class ConnectionNotificationListActivity : AListActivity() {
    override val titleResId: Int
        get() = R.string.SettingsPage_ShowNotificationTitle

    override fun loadList() {
        binding?.list?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.loadingProgress?.visibility = View.GONE

        val connectionNotification = DataUtil.getConnectionNotification()
        val adapter = ConnectionNotificationAdapter(binding!!.list, connectionNotification)
        adapter.setOnItemClickListener(object :
            ConnectionNotificationAdapter.OnItemClickListener {
            override fun onItemSelected(notification: ConnectionNotification) {
                // The comparison is against the value read when the list loaded, so choosing the
                // current option changes nothing.
                if (notification == connectionNotification) {
                    setResult(Activity.RESULT_CANCELED)
                } else {
                    DataUtil.saveConnectionNotification(notification)
                    // The notification is rebuilt only after the new choice has been saved.
                    NotificationUtil.createOrUpdatedConnectionNotification()
                    setResult(Activity.RESULT_OK)
                }
                finish()
            }
        })
        binding?.list?.adapter = adapter
        // All enum values in declaration order, set after the adapter is attached.
        adapter.setData(ConnectionNotification.values().toList())
    }
}
