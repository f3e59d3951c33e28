/*
 * Shows the time elapsed since a base timestamp, prefixed by an optional string resource, and
 * refreshes it once per second. updateText stores the prefix and base, then starts a loop on the
 * main dispatcher. Each pass of the loop draws the text, waits a second and launches the next
 * pass. The running flag is checked at the start of each pass, so clearing it in stopUpdateTimer
 * also ends any pass already launched.
 */
package com.android.vpn.views

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.annotation.StringRes
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.DataUtil
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TimerTextView : AppTextView {

    var running = false

    var updateScheduled = false

    private var loopJob: Job? = null

    /**
     * Compared against SystemClock.elapsedRealtime, so callers must pass a timestamp from that
     * same clock.
     */
    private var baseTime: Long = 0
    @StringRes
    private var prefixResId: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun startUpdateLoop() {
        // Each pass replaces loopJob with the newest job, so stopUpdateTimer cancels whichever
        // pass is current.
        loopJob = AppScope.get().launch(Dispatchers.Main) {
            if (!running) {
                updateScheduled = false
                cancel()
                return@launch
            }

            var time = SystemClock.elapsedRealtime() - baseTime
            // a negative elapsed time resets the session start
            if (time < 0) {
                DataUtil.resetVPNSessionTime()
                baseTime = DataUtil.getVPNSessionTime()
                time = 0
            }

            // A resource id of 0 or below means no prefix; otherwise the text reads "Prefix:
            // 00:05:12".
            var prefix = if (prefixResId > 0) "${resources.getString(prefixResId)}: " else ""
            text = "$prefix${formatter(time)}"

            delay(1000)

            // Launches a new job on the app scope rather than looping in place; the previous job
            // then finishes.
            startUpdateLoop()
        }
    }

    fun stopUpdateTimer() {
        running = false
        updateScheduled = false
        loopJob?.cancel()
        loopJob = null
    }

    fun updateText(@StringRes contentResId: Int, timeInMs: Long) {
        // Ignores repeat calls while a loop is active, so the prefix and base stay fixed until
        // stopUpdateTimer clears the flag.
        if (updateScheduled) return

        prefixResId = contentResId
        baseTime = timeInMs
        updateScheduled = true
        running = true

        startUpdateLoop()
    }

    companion object {
        /**
         * Splits milliseconds into days, hours, minutes and seconds, e.g. 90061000 gives
         * "01:01:01:01" and 3661000 gives "01:01:01"; the days part is left out when it is zero.
         */
        fun formatter(inputMillis: Long): String {
            val days = TimeUnit.MILLISECONDS.toDays(inputMillis)
            val diffDays = inputMillis - TimeUnit.DAYS.toMillis(days)
            val hours = TimeUnit.MILLISECONDS.toHours(diffDays)
            val diffHours = diffDays - TimeUnit.HOURS.toMillis(hours)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diffHours)
            val diffMinutes = diffHours - TimeUnit.MINUTES.toMillis(minutes)
            val seconds = TimeUnit.MILLISECONDS.toSeconds(diffMinutes)

            return "${if (days == 0L) "" else String.format(Locale.getDefault(), "%02d:", days)}" + String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds)
        }
    }
}
