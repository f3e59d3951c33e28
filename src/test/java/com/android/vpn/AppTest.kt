package com.android.vpn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.utils.DataUtil
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.api.ApiServer

/**
 * Base of the tests: starts the local API stand-in, points the app's base_url / base_url_ip
 * preferences at it, and does the host's part (launching activities, running the main looper).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var apiUrl: String

    @Before
    fun startApi() {
        val port = try {
            ApiServer.start(80, 4321)
        } catch (e: java.io.IOException) {
            ApiServer.start(0, 4321)
        }
        apiUrl = "http://127.0.0.1:$port/"
        DataUtil.setBaseUrl(apiUrl)
        DataUtil.setBaseIp(apiUrl)
    }

    @After
    fun stopApi() {
        ApiServer.stop()
    }

    /** Runs the main looper until [done] holds or [timeoutMs] passes (network answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Starts the manifest's launcher activity as the launcher would. */
    fun launchApp(): ActivityController<out Activity> {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return launch(intent)
    }

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): ActivityController<out Activity> {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Launches the activity that [from] last started, as the system would. */
    fun followStarted(from: Activity): ActivityController<out Activity>? {
        val next = shadowOf(from).nextStartedActivity ?: return null
        return launch(next)
    }

    /** Clicks row [position] of the list [listId] of [activity]. */
    fun clickRow(activity: Activity, position: Int, listId: Int = R.id.list) {
        val list = activity.findViewById<RecyclerView>(listId)
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        shadowOf(Looper.getMainLooper()).idle()
        clickable(list.findViewHolderForAdapterPosition(position)!!.itemView)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the visible text views of the activity's window. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }
}

/** [view] itself if it listens for clicks, else its first descendant that does. */
fun clickable(view: View): View? {
    if (view.hasOnClickListeners()) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) clickable(view.getChildAt(i))?.let { return it }
    }
    return null
}
