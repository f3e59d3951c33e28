package com.android.vpn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.android.vpn.activities.select.ProtocolListActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The way in from the start screen, by touch, on a phone of 360 by 740 dp: each control that it
 * touches must have a size, lie on the screen and take the touch at its centre.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class SmallScreenTest : AppTest() {

    /** The centre of [id] in [activity]'s window, which must show it with a size and on the screen. */
    private fun centre(activity: Activity, id: Int): FloatArray {
        val view = activity.findViewById<View>(id)
        val name = activity.resources.getResourceEntryName(id)
        assertTrue("$name is not shown", view?.isShown == true)
        assertTrue("$name is 0 px", view.width > 0 && view.height > 0)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val root = view.rootView
        assertTrue("$name is off the screen at $x,$y", x > 0 && y > 0 && x < root.width && y < root.height)
        return floatArrayOf(x, y)
    }

    /** Touches the centre of [id] in [activity]'s window, as a finger would. */
    private fun touch(activity: Activity, id: Int) {
        val (x, y) = centre(activity, id)
        val root = activity.window.decorView
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        // the host's frames for a second: what the touch animates (the pager's scroll to a tab)
        // moves as the window is drawn
        val canvas = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            root.draw(canvas)
        }
    }

    /** Touches the field [id] and types [text] into it. */
    private fun type(activity: Activity, id: Int, text: String) {
        touch(activity, id)
        val field = activity.findViewById<EditText>(id)
        assertTrue(activity.resources.getResourceEntryName(id) + " took no touch", field.isFocused)
        field.setText(text)
    }

    @Test
    fun startToSettingsByTouch() {
        val login = launchApp().get()
        waitFor(1000) { false }
        touch(login, R.id.goToLoginButton)
        type(login, R.id.login_username, "premium-user")
        type(login, R.id.login_password, "premium-pass-1")
        touch(login, R.id.login_button)
        assertTrue("login did not finish", waitFor { login.isFinishing })
        val tabBar = followStarted(login)!!.get()
        waitFor(3000) { false }
        val pager = tabBar.findViewById<ViewPager>(R.id.view_pager)

        centre(tabBar, R.id.toggle_protection_button)
        touch(tabBar, R.id.servers_tab)
        assertEquals(1, pager.currentItem)
        touch(tabBar, R.id.settings_tab)
        assertEquals(2, pager.currentItem)
        touch(tabBar, R.id.connection_protocol_field)
        assertEquals(ProtocolListActivity::class.java.name, followStarted(tabBar)!!.get().javaClass.name)
    }
}
