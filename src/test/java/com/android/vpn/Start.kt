package com.android.vpn

import org.junit.Test

/**
 * The README's start command (`mvn -q test -Dtest=Start`): starts the local API stand-in, launches
 * the manifest's launcher activity as Android would, follows the activities it starts, and prints
 * the texts of the visible views of the screen it shows.
 */
class Start : AppTest() {

    @Test
    fun start() {
        var activity = launchApp().get()
        waitFor(3000) { false }
        while (true) {
            activity = followStarted(activity)?.get() ?: break
            waitFor(3000) { false }
        }
        println("Screen: " + activity.javaClass.simpleName)
        visibleTexts(activity).forEach { println("  $it") }
    }
}
