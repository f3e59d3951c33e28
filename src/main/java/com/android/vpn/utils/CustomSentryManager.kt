/*
 * Sends events to Sentry under one of several DSNs, switching the SDK's DSN as needed and
 * switching back to the global one afterwards. reportEvent calls initialize with the event's type.
 * After SentryAndroid.init sets the DSN, the capture runs one second later on a single scheduler
 * thread. When the type is not GLOBAL, a further task one second after the capture reinitializes
 * with the global DSN. currentSentryType records the last DSN type set, so repeat calls with the
 * same type skip reinitialization and capture immediately.
 */
package com.android.vpn.utils

import android.content.Context
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import io.sentry.Sentry
import io.sentry.SentryLevel
import io.sentry.UserFeedback
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.protocol.SentryId
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

object CustomSentryManager {
    private var currentSentryType = SentryType.NONE
    /**
     * A single thread runs the delayed callbacks and global reinitialization in the order they
     * were scheduled.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    fun reportEvent(
        data: HashMap<String, String>? = HashMap(),
        message: String,
        feedbackComment: String? = null,
        level: SentryLevel,
        type: SentryType,
        t: Throwable?
    ) {
        val mContext = MyApplication.get().applicationContext
        initialize(type, mContext) {
            captureEventAndFeedback(message, data ?: HashMap(), level, t, feedbackComment, type, mContext)
        }
    }

    private fun captureEventAndFeedback(
        message: String, params: HashMap<String, String>, level: SentryLevel, e: Throwable?,
        feedbackComment: String?, sentryType: SentryType, context: Context
    ) {
        val eventId = SentryUtils.capture(message, params, level, e)
        if (feedbackComment != null) {
            sendUserFeedback(eventId, feedbackComment)
        }
        // Reinitialize global sentry
        if (sentryType != SentryType.GLOBAL) {
            scheduler.schedule({
                reinitializeGlobal(context)
            }, 1, TimeUnit.SECONDS);
        }
    }

    private fun reinitializeGlobal(context: Context){
        initialize(SentryType.GLOBAL, context);
    }

    private fun sendUserFeedback(eventId: SentryId, comment: String) {
        val user = AppState.getUser()
        // The feedback email is derived from the user's uuid, so each account reports under a
        // stable address.
        val email = user.uuid + "@users.vpnservice.example"
        val name = user.username
        val userFeedback = UserFeedback(eventId)
        userFeedback.email = email
        userFeedback.name = name
        userFeedback.comments = comment
        Sentry.captureUserFeedback(userFeedback)
    }

    /**
     * Synchronized so that concurrent callers cannot interleave the type check and the SDK init; a
     * matching type runs the completion at once on the caller's thread.
     */
    @Synchronized
    fun initialize(type: SentryType, context: Context, completion: (() -> Unit)? = null) {
        if (currentSentryType == type) {
            completion?.invoke()
            return
        }
        // The type is recorded before init, so a second call with the same type made during the
        // delay is treated as already initialized.
        currentSentryType = type
        val dsn = Ref.ObjectRef<String>()
        dsn.element = ""

        when (type) {
            SentryType.GLOBAL -> dsn.element =
                "https://GLOBAL_DSN_KEY_PLACEHOLDER@errors.vpnservice.example/11"
            SentryType.REPORT_BUG -> dsn.element =
                "https://REPORT_BUG_DSN_KEY_PLACEHOLDER@errors.vpnservice.example/39"
            // NONE leaves the DSN as the empty string.
            SentryType.NONE -> {
            }
        }
        SentryAndroid.init(context) { options: SentryAndroidOptions ->
            configureOptions(dsn, completion, options)
        }
    }

    private fun configureOptions(
        dsn: Ref.ObjectRef<String>, function: (() -> Unit)?,
        options: SentryAndroidOptions
    ) {
        options.dsn = dsn.element
        // The completion is deferred one second on the scheduler thread instead of running inside
        // the options callback.
        scheduler.schedule(
            {
                runCallback(function)
            }, 1, TimeUnit.SECONDS
        )
    }

    private fun runCallback(function: (() -> Unit)?) {
        function?.invoke()
    }
}
