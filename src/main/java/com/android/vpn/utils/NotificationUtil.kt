/*
 * Builds the app's system notifications and its in-app warning dialogs. The ongoing connection
 * notification is always posted and cancelled under id 2. Whether it shows depends on the stored
 * ConnectionNotification setting and the VPN connection flag. On API 26 and above it is built on
 * an app channel that is created just before building. Each warning dialog is inflated from the
 * layout of its WarningType. buildWarningIntents supplies an ordered map of button actions, which
 * are bound left then right to WarningActionClickListener. The NotificationManager is looked up
 * once and cached in this object.
 */
package com.android.vpn.utils

import android.annotation.TargetApi
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.AccountUpgradeActivity
import com.android.vpn.activities.LoginActivity
import com.android.vpn.activities.PlanSelectionActivity
import com.android.vpn.activities.SecondUpgradeActivity
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.activities.WidgetVpnConnectActivity
import com.android.vpn.fragments.VpnConnectFragment
import com.android.vpn.models.ConnectionNotification
import com.android.vpn.models.WarningType
import com.android.vpn.views.AppTextView
import com.android.vpn.views.HTMLTextView
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.ISODateTimeFormat

object NotificationUtil {

    /**
     * Filled lazily by getNotificationManager and then reused by every later caller.
     */
    private var notificationManager: NotificationManager? = null

    fun createBugReportNotification(context: Context, action: () -> Unit) {
        val builder = AlertDialog.Builder(context)
        builder.setView(R.layout.info_view)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

        // The lookup happens after show() because the dialog installs the view given to setView
        // only when it is shown. The caller's action runs after the dismissal.
        dialog.findViewById<Button>(R.id.closeButton)?.setOnClickListener { view ->
            dialog.dismiss()
            action()
        }
    }

    /**
     * Only the first call reads the system service from the given context. Later calls return the
     * cached manager and ignore their argument.
     */
    fun getNotificationManager(context: Context): NotificationManager {
        if (notificationManager == null) {
            val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE)
            notificationManager = if (systemService is NotificationManager) {
                systemService
            } else {
                null
            }
        }
        return notificationManager!!
    }

    fun cancelConnectionNotification() {
        val manager = getNotificationManager(MyApplication.get())

        // 2 is the id of the ongoing connection notification
        manager.cancel(2)
    }

    @Synchronized
    @TargetApi(26)
    fun createWiFiChannel(context: Context): String {
        val deprecatedChannelId = "auto_connect_notifications"
        val notificationManager = run {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            if (manager is NotificationManager) manager else null
        }

        // IMPORTANCE_HIGH lets notifications on this channel make noise and can show them as
        // heads-up alerts.
        val channel = NotificationChannel(
            deprecatedChannelId,
            "Auto Connect notifications",
            NotificationManager.IMPORTANCE_HIGH
        )
        channel.enableLights(false)
        channel.setBypassDnd(false)
        channel.setShowBadge(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        notificationManager?.createNotificationChannel(channel)

        return deprecatedChannelId
    }

    @Synchronized
    private fun createAppNotificationChannel(context: Context): String {
        val deprecatedChannelId = "app_notifications"
        val notificationManager = run {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            if (manager is NotificationManager) manager else null
        }

        val channel = NotificationChannel(
            deprecatedChannelId,
            "App notifications",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.enableLights(false)
        channel.setBypassDnd(false)
        channel.setShowBadge(false)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

        notificationManager?.createNotificationChannel(channel)

        return deprecatedChannelId
    }

    /**
     * Posts, refreshes or removes the ongoing connection notification so it matches the current
     * VPN state. It can be called repeatedly, because each post replaces the previous one under id
     * 2.
     */
    fun createOrUpdatedConnectionNotification() {
        val weak = MyApplication.weakSelf
        // If the application reference is gone, the method returns before any step that calls
        // MyApplication.get().
        if (weak?.get() == null) {
            return
        }

        val log = LogUtil
        log.d("Create connection notification")

        val connectionNotification = DataUtil.getConnectionNotification()
        // When the app is not running, or the setting is NEVER, any existing notification is
        // removed and nothing is posted.
        if (!DataUtil.isAppRunning() ||
            ConnectionNotification.NEVER == connectionNotification
        ) {
            cancelConnectionNotification()
            log.d("Some restrictions aren't satisfied to show notification ")
            return
        }

        // With WHEN_DISCONNECTED and the VPN connected, or with WHEN_CONNECTED and the VPN off,
        // the notification is cancelled and the method returns. ALWAYS goes straight on to
        // building.
        when (connectionNotification) {
            ConnectionNotification.WHEN_DISCONNECTED -> {
                if (MyApplication.isVpnConnected) {
                    cancelConnectionNotification()
                    return
                }
            }

            ConnectionNotification.WHEN_CONNECTED -> {
                if (!MyApplication.isVpnConnected) {
                    cancelConnectionNotification()
                    return
                }
            }

            ConnectionNotification.ALWAYS -> {
            }

            else -> cancelConnectionNotification()
        }

        // The title, the content and the action label all follow the same isVpnConnected flag, so
        // they always describe one state.
        val titleString = (if (MyApplication.isVpnConnected)
            MyApplication.get()
                .getString(R.string.Notify_ProtectionEnabledTitle) else
            MyApplication.get()
                .getString(R.string.Notify_ProtectionDisabledTitle))
        val contentString = (if (MyApplication.isVpnConnected)
            MyApplication.get()
                .getString(R.string.Notify_ProtectionEnabledContent) else
            MyApplication.get()
                .getString(R.string.Notify_ProtectionDisabledContent))
        val actionString =
            if (MyApplication.isVpnConnected)
                MyApplication.get().getString(R.string.MainPage_DisableVPN)
            else
                MyApplication.get().getString(R.string.MainPage_EnableVPN)
        // Both PendingIntents use request code 0 but target different activities, so they stay
        // separate. FLAG_UPDATE_CURRENT replaces the extras of a matching existing intent.
        // FLAG_IMMUTABLE gives the mutability flag that newer Android versions require.
        val actionIntent = PendingIntent.getActivity(
            MyApplication.get(),
            0,
            Intent(MyApplication.get(), WidgetVpnConnectActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val defaultIntent = PendingIntent.getActivity(
            MyApplication.get(),
            0,
            Intent(MyApplication.get(), LoginActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Before API 26 there are no channels, so the builder is created without a channel id.
        var notificationBuilder =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationCompat.Builder(
                    MyApplication.get(),
                    createAppNotificationChannel(MyApplication.get())
                )
            } else {
                NotificationCompat.Builder(MyApplication.get())
            }
        // Tapping the body opens LoginActivity. Because the notification is ongoing and not
        // auto-cancelled, neither a swipe nor a tap removes it, and only
        // cancelConnectionNotification does.
        val notificationCompatBuilder = notificationBuilder.setContentIntent(
            defaultIntent
        )
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(titleString)
            .setContentText(contentString)
            .setAutoCancel(false)
            .setOngoing(true)


        // NotificationCompat.Builder setters return the same builder. So the reassignment below,
        // and the later addAction, change the same object that is built at the end. A null sound
        // keeps updates silent.
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                notificationBuilder =
                    notificationCompatBuilder.setSound(
                        null,
                        AudioManager.STREAM_NOTIFICATION
                    )
            }

            else -> {
                notificationBuilder =
                    notificationCompatBuilder.setSound(
                        null
                    )
            }
        }

        // The connect/disconnect action is only offered to a logged-in user
        if (AppState.getToken().isNotEmpty()) {
            notificationBuilder.addAction(
                R.drawable.ic_enable_protection_action,
                actionString,
                actionIntent
            )
        }

        // Id 2 matches cancelConnectionNotification, so a new post replaces the old notification
        // instead of adding another.
        getNotificationManager(MyApplication.get()).notify(2, notificationCompatBuilder.build())
    }

    /**
     * Builds, but does not show, a quota warning with a single button that opens
     * WidgetVpnConnectActivity. The message shows the number of days until the user's expiry, and
     * it is hidden when there is no expiry date.
     */
    fun createExceededTVWarningNotificationDialog(context: Context): Dialog {
        val layoutInflater = LayoutInflater.from(context)

        val alertDialogLayout = layoutInflater.inflate(R.layout.warning_exceed, null)
        val msgAppTextView = alertDialogLayout.findViewById<AppTextView>(R.id.reactivateLabel)
        val expiresAt = AppState.getUser().expiresAt
        if (expiresAt != null) {
            // The value must be ISO-8601 without milliseconds. Joda throws
            // IllegalArgumentException for any other shape.
            val exceedDate = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(expiresAt)
            val localDate = DateTime.now().toLocalDate()
            // Both ends are cut to calendar dates, so the time of day is ignored. An expiry four
            // days after today gives 4. An expiry that has already passed gives a negative number.
            val days = Days.daysBetween(localDate, exceedDate.toLocalDate())
            msgAppTextView.text = context.getString(R.string.QuotaSpent_Notice, "" + days.days)
        } else {
            msgAppTextView.visibility = View.GONE
        }
        val leftButton = alertDialogLayout.findViewById<Button>(R.id.left_button)

        val builder = AlertDialog.Builder(context)
            .setView(alertDialogLayout).setCancelable(true)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)

        // The safe call leaves the dialog without a button action if the layout has no
        // left_button.
        leftButton?.setOnClickListener { view ->
            context.startActivity(Intent(context, WidgetVpnConnectActivity::class.java))
            dialog.dismiss()
        }

        return dialog
    }

    /**
     * Builds, but does not show, the warning dialog for the given type. The type's layout is
     * filled with type-specific text, and its buttons are wired to the intents from
     * buildWarningIntents.
     */
    fun createWarningNotificationDialogForType(
        activity: TabBarActivity,
        type: WarningType
    ): Dialog {
        val layoutInflater = LayoutInflater.from(activity)
        val alertDialogLayout = layoutInflater.inflate(type.layoutResId, null)
        val expiredAppTextView = alertDialogLayout.findViewById<HTMLTextView>(R.id.expiredMessage)
        val msgAppTextView = alertDialogLayout.findViewById<AppTextView>(R.id.reactivateLabel)
        // Each block below runs only for its own type. When expiresAt is null, that part of the
        // layout keeps its default text.
        if (type === WarningType.PAID_RENEWAL && AppState.getUser().expiresAt != null) {
            val exceedDate =
                ISODateTimeFormat.dateTimeNoMillis().parseDateTime(AppState.getUser().expiresAt)
            // The expiry is shown as a full month name, a day and a year, formatted in the app's
            // stored locale.
            expiredAppTextView.text =
                activity.getString(
                    R.string.Upgrade_ExpiredMessage, exceedDate.toString(
                        DateTimeFormat.forPattern("MMMM dd, YYYY").withLocale(
                            AppState.getLocale()
                        )
                    )
                )
            expiredAppTextView.setHTML()
        }
        if (type === WarningType.EXCEED && AppState.getUser().expiresAt != null) {
            val exceedDate =
                ISODateTimeFormat.dateTimeNoMillis().parseDateTime(AppState.getUser().expiresAt)
            val localDate = DateTime.now().toLocalDate()
            val days = Days.daysBetween(localDate, exceedDate.toLocalDate())
            val messageExceedString =
                activity.getString(R.string.QuotaSpent_Notice, "" + days.days)
            msgAppTextView.text = messageExceedString
        }
        if (type === WarningType.UPGRADE_TO_PAID) {
            val freeLocationsAppTextView =
                alertDialogLayout.findViewById<TextView>(R.id.paidLocations)
            val paidLocationsString = AppState.getPaidLocations()

            val needDescription = activity.getString(
                R.string.Upgrade_AccesToXLocations,
                paidLocationsString.toString()
            )
            freeLocationsAppTextView.text = needDescription
        }
        val builder = AlertDialog.Builder(activity).setView(alertDialogLayout).setCancelable(true)
        val intentMap = buildWarningIntents(type)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)

        // The first intent goes to the left button, the second to the right one
        var i = 0
        // Map order decides which button gets which action. EXCEED and FREE give two entries:
        // connect goes on the left and upgrade on the right. UPGRADE_TO_PAID and PAID_RENEWAL give
        // one entry, so only the left button is wired.
        for ((titleRes, intent) in intentMap) {
            when (i) {
                0 -> {
                    val leftButton = alertDialogLayout.findViewById<Button>(R.id.left_button)
                    leftButton.setOnClickListener(WarningActionClickListener(activity, intent, dialog))
                    leftButton.requestFocus()
                }
                1 -> {
                    val rightButton =
                        alertDialogLayout.findViewById<Button>(R.id.right_button)
                    rightButton?.setOnClickListener(WarningActionClickListener(activity, intent, dialog))
                    rightButton?.requestFocus()
                }
            }
            i++
        }
        return dialog
    }

    private fun buildWarningIntents(type: WarningType): Map<Int, Intent> {
        // LinkedHashMap keeps insertion order, which is what assigns the left and right buttons in
        // the dialog. The map is keyed by string resource, so a repeated key would replace the
        // earlier action.
        val intentsMap: MutableMap<Int, Intent> = LinkedHashMap()
        when (type) {
            WarningType.EXCEED, WarningType.FREE -> {
                intentsMap[R.string.Action_ConnectToVPN] =
                    Intent(MyApplication.get(), WidgetVpnConnectActivity::class.java)
                intentsMap[R.string.UpgradeYourPlan] =
                    AccountUpgradeActivity.buildIntent(
                        MyApplication.get(),
                        1
                    )
            }

            WarningType.UPGRADE_TO_PAID -> {
                intentsMap[R.string.Action_Upgrade] =
                    AccountUpgradeActivity.buildIntent(
                        MyApplication.get(),
                        1
                    )
            }

            // The renewal action opens AccountUpgradeActivity when BuildUtil.isNoPlayStore is set,
            // and PlanSelectionActivity otherwise. The PlanSelectionActivity intent has no
            // UPGRADE_TYPE extra, so its click goes through startActivityForResult.
            WarningType.PAID_RENEWAL -> {
                val upgradeIntent =
                    if (BuildUtil.isNoPlayStore) {
                        AccountUpgradeActivity.buildIntent(
                            MyApplication.get(),
                            1
                        )
                    } else {
                        val intent =
                            Intent(MyApplication.get(), PlanSelectionActivity::class.java)
                        intent
                    }
                intentsMap[R.string.PaidExpiredDialog_ActionRenew] = upgradeIntent
            }
        }
        return intentsMap
    }

    /**
     * Shows a yes/no warning about the selected server, reusing the warning_free layout with
     * replaced title, message and button labels.
     */
    fun createNoConnectNotification(fragment: VpnConnectFragment<*>) {
        val layoutInflater = LayoutInflater.from(fragment.requireContext())
        val alertDialogLayout = layoutInflater.inflate(R.layout.warning_free, null)
        val yesBtn = alertDialogLayout.findViewById<Button>(R.id.left_button)
        val noBtn = alertDialogLayout.findViewById<Button>(R.id.right_button)
        val titleAppTextView = alertDialogLayout.findViewById<AppTextView>(R.id.titleText)
        val messageAppTextView = alertDialogLayout.findViewById<AppTextView>(R.id.messageText)
        titleAppTextView.setText(R.string.Common_Warning)
        messageAppTextView.setText(R.string.Warning_ServerNoConnectFlag)
        yesBtn.setText(R.string.Common_Yes)
        noBtn.setText(R.string.Common_No)

        val builder =
            AlertDialog.Builder(fragment.requireContext()).setView(alertDialogLayout).setCancelable(true)

        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)

        // Yes drops the quick server and stores the default VPN server. Widgets are then
        // refreshed, and only after that does the fragment redraw and call prepareVpn, so both act
        // on the newly stored server.
        yesBtn.setOnClickListener { view ->
            AppState.saveQuickServer(null)
            AppState.save(DataUtil.getDefaultVpnServer())
            AppUtil.updateWidgets(MyApplication.isVpnConnected)
            fragment.updateUI()
            fragment.prepareVpn()
            dialog.dismiss()
        }
        noBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Routes a warning button click. Intents with an UPGRADE_TYPE extra of 1 open
     * SecondUpgradeActivity.openUpgrade. Any other intent is started for a result with
     * UPGRADE_OR_RENEWAL_ACTIVITY_REQUEST. The dialog is dismissed after either path.
     */
    private class WarningActionClickListener(
        private val activity: TabBarActivity,
        private val intent: Intent?,
        private val dialog: Dialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // An upgrade intent of type 1 opens the upgrade screen directly
            if(intent != null && 1 == intent.getIntExtra(
                    "UPGRADE_TYPE",
                    0
                )) {
                SecondUpgradeActivity.openUpgrade(activity)
            } else {
                activity.startActivityForResult(intent!!, WarningType.UPGRADE_OR_RENEWAL_ACTIVITY_REQUEST)
            }
            dialog.dismiss()
        }
    }
}
