/*
 * Cycles an ImageView through four connecting drawables on the main thread until stopped, using
 * one shared instance. start stores the view in a soft reference and launches animate, which shows
 * one frame, waits out the rest of a 300 ms slot, then launches itself again. stop clears the
 * flags, cancels the current job and drops the view. The started flag makes repeated start calls
 * do nothing until stop runs.
 */
package com.android.vpn.utils

import android.os.SystemClock
import android.view.View
import android.widget.ImageView

import com.android.vpn.R
import com.android.vpn.views.tooltip.TooltipUtils

import java.lang.ref.SoftReference

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AnimationImage private constructor() {

    companion object {
        private var instance: AnimationImage? = null

        @Synchronized
        fun getInstance(): AnimationImage {
            if (instance == null) {
                instance = AnimationImage()
            }
            return instance!!
        }
    }

    private val frames = intArrayOf(
        R.drawable.ic_connecting_0,
        R.drawable.ic_connecting_1,
        R.drawable.ic_connecting_2,
        R.drawable.ic_connecting_3
    )

    private var frameIndex: Int = 0
    private var started = false
    private var running = false
    private var imageRef = null as SoftReference<ImageView>?
    private var job: Job? = null

    private fun nextFrame(): Int {
        // Wraps to 0 past the last frame: with four frames, index 3 advances to 4 and resets to 0.
        frameIndex++

        if (frameIndex >= frames.size) {
            frameIndex = 0
        }

        return frames[frameIndex]
    }

    // shows the next frame and schedules the following one about every 300 ms
    private fun animate() {
        job = AppScope.get().launch(Dispatchers.Main) {
                val startTime: Long = SystemClock.elapsedRealtime()
                val imageView: ImageView? = imageRef?.get()

                // cancel() only marks the coroutine cancelled, so the loop ends at the following
                // delay, which then throws instead of rescheduling.
                if (!running || imageView == null) {
                    started = false
                    cancel()
                }

                imageView?.setImageResource(nextFrame())
                if (!BuildUtil.isTVBuild) {
                    imageView?.setPadding(0, 0, 0, 0)
                }
                val elapsedRealtime: Long = SystemClock.elapsedRealtime()
                // Subtracts the time spent drawing, so a frame that takes 40 ms waits 260 ms;
                // clamped at 0 if drawing takes more than 300 ms.
                val delay: Long = max(0L, 300 - (elapsedRealtime - startTime))

                delay(delay)
                animate()
        }
    }

    @Synchronized
    fun start(imageView: ImageView) {
        if (started) {
            return
        }

        started = true
        running = true
        // Set to -1 so the first nextFrame call shows frame 0.
        frameIndex = -1
        imageRef = SoftReference(imageView)
        animate()
    }

    @Synchronized
    fun stop() {
        if (!BuildUtil.isTVBuild) {
            val imageView: View? = imageRef?.get()
            val padding: Int = TooltipUtils.pxFromDp(15f).toInt()
            imageView?.setPadding(padding, padding, padding, padding)
        }
        running = false
        job?.cancel()
        job = null
        imageRef?.also {
            it.clear()
            imageRef = null
        }
        // Reset last so a later start call can begin a new animation.
        started = false
    }

}
