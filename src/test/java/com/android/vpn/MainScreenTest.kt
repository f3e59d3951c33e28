/*
 * Checks the home tab that login leads to for free, premium, expired and device accounts, and the
 * return to login when the stored token is refused. freshProcess runs before each test and resets
 * static state by reflection, because every test shares one class loader. Expected values such as
 * the visitor addresses and the unread count are read from apiData, not written into the tests.
 */
package com.android.vpn

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.android.vpn.activities.InstallerTabBarActivity
import com.android.vpn.activities.LoginActivity
import com.android.vpn.fragments.VPNFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.lang.reflect.Modifier
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stand-in's data file, which the expected values are computed from. */
val apiData: JsonObject by lazy { JsonParser.parseString(File("stubs/api-data.json").readText()).asJsonObject }

/** Logs in through the app's own login screen, as a new user would, and opens the screen it starts. */
fun AppTest.logIn(username: String, password: String): Activity {
    val login = launchApp().get()
    // The condition never holds, so this only gives the launcher screen half a second to settle.
    waitFor(500) { false }
    login.findViewById<View>(R.id.goToLoginButton).performClick()
    waitFor(500) { false }
    login.findViewById<TextView>(R.id.login_username).text = username
    login.findViewById<TextView>(R.id.login_password).text = password
    login.findViewById<View>(R.id.login_button).performClick()
    var next: Intent? = null
    // The login request goes over the network, so up to twenty seconds are allowed for the login
    // screen to start its next activity.
    waitFor(20000) { next = shadowOf(login).nextStartedActivity; next != null }
    return launch(next!!).get()
}

/**
 * The host's part of starting a new process: Robolectric keeps one class loader for every test, so
 * the app's singletons (repositories with their in-flight guards, AppState's caches) and the view
 * models' shared LiveData would carry the previous test's state and observers into this one.
 */
fun freshProcess() {
    val root = File("target/classes/com/android/vpn")
    // NOT_SET is the private marker that an unset LiveData holds; writing it back makes the object
    // look as if it was never set.
    val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
    for (pkg in listOf("repositories", "viewmodels", "onlineCheck")) {
        for (file in File(root, pkg).list()!!.filter { it.endsWith(".class") && '$' !in it }) {
            val cls = Class.forName("com.android.vpn.$pkg.${file.removeSuffix(".class")}")
            for (f in cls.declaredFields.filter { Modifier.isStatic(it.modifiers) }) {
                f.isAccessible = true
                val value = f.get(null) ?: continue
                // Every observer is removed, and the data and version go back to the values a new
                // LiveData starts with (NOT_SET and -1), so a later observer gets no value left
                // from an earlier test.
                if (value is LiveData<*>) {
                    @Suppress("UNCHECKED_CAST")
                    val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
                        .get(value) as Iterable<Map.Entry<Observer<Any?>, *>>
                    // The keys are copied first, so removing observers does not change the
                    // collection being iterated.
                    observers.map { it.key }.forEach { (value as LiveData<Any?>).removeObserver(it) }
                    LiveData::class.java.getDeclaredField("mData").apply { isAccessible = true }.set(value, notSet)
                    LiveData::class.java.getDeclaredField("mVersion").apply { isAccessible = true }.setInt(value, -1)
                } else if (f.type == cls && !Modifier.isFinal(f.modifiers)) {
                    // A non-final static field of the class's own type is replaced with a new
                    // instance from the no-arg constructor, or with null if that constructor
                    // fails.
                    f.set(null, try { cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance() } catch (e: Exception) { null })
                }
            }
        }
    }
    // Every non-final, non-primitive field of AppState except gson is set to null, which empties
    // its caches.
    for (f in AppState::class.java.declaredFields) {
        if (Modifier.isFinal(f.modifiers) || f.type.isPrimitive || f.name == "gson") continue
        f.isAccessible = true
        f.set(null, null)
    }
    (RuntimeEnvironment.getApplication() as MyApplication).observeVpnStatus()
}

/**
 * Returns the first attached fragment of type T. It throws if the activity is not a
 * FragmentActivity or holds no such fragment.
 */
inline fun <reified T : Fragment> Activity.fragment(): T =
    (this as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

/** The home tab after login, and the session refresh behind it. */
class MainScreenTest : AppTest() {

    @Before
    fun newProcess() = freshProcess()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun freeUserHomeShowsTheirAddressUpgradeBannerAndUnreadCount() {
        val tabBar = logIn("free-user", "free-pass-1")
        val home = tabBar.fragment<VPNFragment>().requireView()
        val visitor = apiData.getAsJsonObject("visitor")
        // The addresses arrive asynchronously; once the IPv4 text matches, the IPv6 text is
        // expected to be filled as well.
        assertTrue(waitFor { text(home, R.id.ip_address_text) == visitor.get("ip").asString })
        assertEquals(visitor.get("ipv6").asString, text(home, R.id.ipv6_address_text))

        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.yellowNotification).visibility)
        assertEquals(tabBar.getString(R.string.Common_UpgradeHeader), text(home, R.id.yellowMessage))
        assertEquals(tabBar.getString(R.string.Action_Upgrade), text(home, R.id.upgradeButton))
        assertEquals(tabBar.getString(R.string.BestLocation), text(home, R.id.location))

        // Unread: the messages shown to this free user that have not expired.
        val unread = apiData.getAsJsonArray("messages").map { it.asJsonObject }.count { m ->
            m.get("expiresInDays").asInt > 0 &&
                (!m.has("plans") || m.getAsJsonArray("plans").any { it.asString == "free" }) &&
                (!m.has("users") || m.getAsJsonArray("users").any { it.asString == "free-user" })
        }
        // A message counts when it has not expired and its plans and users lists, where present,
        // include "free" and this user; a message limited to plans [premium] is not counted.
        assertTrue(waitFor { tabBar.findViewById<TextView>(R.id.banner).text == unread.toString() })
        assertEquals(View.VISIBLE, tabBar.findViewById<View>(R.id.banner).visibility)
    }

    @Test
    fun premiumUserSeesNoBanner() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val home = tabBar.fragment<VPNFragment>().requireView()
        // After the user may connect, pending UI work gets half a second before the test checks
        // that the banner stays hidden.
        assertTrue(waitFor { AppState.getUser().canConnect })
        waitFor(500) { false }
        assertEquals(View.GONE, home.findViewById<View>(R.id.yellowNotification).visibility)
    }

    @Test
    fun expiredAccountShowsRenewBannerAndRenewalDialog() {
        val tabBar = logIn("expired-user", "expired-pass-1")
        val home = tabBar.fragment<VPNFragment>().requireView()
        // The renew text on the button shows that the expired state has been applied.
        assertTrue(waitFor { text(home, R.id.upgradeButton) == tabBar.getString(R.string.AccountExpiredWindow_RenewNow) })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.yellowNotification).visibility)
        assertTrue(text(home, R.id.yellowMessage).startsWith(tabBar.getString(R.string.PaidExpiredDialog_Title)))
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
    }

    @Test
    fun accountThatMaySetCredentialsShowsExclamationBadge() {
        val tabBar = logIn("device-user", "device-pass-1")
        assertTrue(waitFor { tabBar.findViewById<TextView>(R.id.banner).text == "!" })
    }

    @Test
    fun rejectedTokenEndsTheSessionAndReturnsToLogin() {
        // With a token already saved, the launcher screen goes straight to the tab bar, which
        // followStarted then launches.
        AppState.saveToken("0123456789abcdef")
        val login = launchApp().get()
        val tabBar = followStarted(login)!!.get()
        assertTrue(tabBar is InstallerTabBarActivity)
        var next: Intent? = null
        // The session ends asynchronously: LoginActivity is started and the stored token is left
        // empty.
        assertTrue(waitFor { next = shadowOf(tabBar).nextStartedActivity; next?.component?.className == LoginActivity::class.java.name })
        assertEquals("", AppState.getToken())
    }
}
