package com.android.vpn.utils

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message
import io.sentry.protocol.SentryId

object SentryUtils {

    /**
     * Sends one event to whichever Sentry configuration is active and returns its id, which user
     * feedback refers to. Each params entry becomes an extra of the event. With Sentry disabled the
     * returned id is SentryId.EMPTY_ID.
     */
    fun capture(
        message: String,
        params: HashMap<String, String>,
        level: SentryLevel,
        e: Throwable?
    ): SentryId {
        val event = if (e != null) SentryEvent(e) else SentryEvent()
        event.message = Message().apply { this.message = message }
        event.level = level
        params.forEach { (key, value) -> event.setExtra(key, value) }
        return Sentry.captureEvent(event)
    }
}
