package com.android.vpn.activities

/**
 * The state of a free-trial start on the plan screens: CANCELED when none is running, STARTED
 * while it runs, PAUSED while the cancel dialog is open and its callbacks are held back.
 */
enum class FreeTrialStatus {
    CANCELED,
    STARTED,
    PAUSED
}
