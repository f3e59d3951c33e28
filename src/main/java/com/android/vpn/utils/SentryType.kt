package com.android.vpn.utils

/**
 * Which Sentry project events go to. CustomSentryManager picks the DSN from this; NONE gives an
 * empty DSN, which leaves Sentry disabled.
 */
enum class SentryType {
    GLOBAL,
    REPORT_BUG,
    NONE
}
