package com.android.vpn.vpn

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.android.vpn.MyApplication
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.android.vpn.fragments.VPNFragment
import com.android.vpn.views.ConnectionStatusView
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration
import android.widget.EditText
import androidx.lifecycle.Observer
import com.android.vpn.AppTest
import com.android.vpn.R
import com.android.vpn.models.ConnectionState
import com.android.vpn.receivers.NetworkMonitor
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.viewmodels.VpnViewModel
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.strongswan.android.logic.VpnStateService

/**
 * Test base for the VPN jobs: logs in through the app's own screens and does the host's part for
 * services (creates each started service once and hands it every start command, binds the
 * strongSwan state service), as Android would.
 */
abstract class VpnHost : AppTest() {

    private val services = HashMap<Class<*>, ServiceController<out Service>>()
    private var startId = 0

    /** Every VPN status the app reported, in order. */
    val states = ArrayList<ConnectionState>()
    private val statusObserver = Observer<ConnectionState> { states.add(it) }

    @Before
    fun hostServices() {
        val app = RuntimeEnvironment.getApplication()
        // A device online: its active network has internet; the process starts with no VPN up
        shadowOf(cm).setNetworkCapabilities(
            cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        )
        MyApplication.isVpnConnected = false
        services[VpnStateService::class.java] = stateService
        // As on Android, unbinding does not call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        val bind = Intent(app, VpnStateService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bind, ComponentName(app, VpnStateService::class.java), stateService.get().onBind(bind)
        )
        VpnViewModel.status.observeForever(statusObserver)
    }

    @After
    fun stopServices() {
        ShadowVpnService.reset()
        VpnViewModel.status.removeObserver(statusObserver)
        services.remove(VpnStateService::class.java)
        services.values.forEach { runCatching { it.destroy() } }
        services.clear()
    }

    /** Creates each service that the app started (once) and delivers its start commands. */
    @Suppress("UNCHECKED_CAST")
    fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            val cls = Class.forName(intent.component!!.className) as Class<Service>
            val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
            controller.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /** The running instance of the service [cls]. */
    fun <T : Service> running(cls: Class<T>): T = cls.cast(services[cls]!!.get())

    /** waitFor that also runs the services the app starts meanwhile, while the clock moves on. */
    fun await(timeoutMs: Long = 15000, done: () -> Boolean): Boolean =
        waitFor(timeoutMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            runServices()
            done()
        }

    val cm get() = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)

    /** The app's network monitor; registering it got a report of the network already up, which it skips. */
    private val monitor by lazy {
        shadowOf(cm).networkCallbacks.filterIsInstance<NetworkMonitor>().single().also { it.onAvailable(cm.activeNetwork!!) }
    }

    /** The device's network becomes one of [transport], and the system reports it to the app's network monitor. */
    fun join(transport: Int) {
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(transport)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        monitor.onAvailable(cm.activeNetwork!!)
    }

    /** The home tab of the tab bar. */
    fun home(tabBar: Activity): VPNFragment =
        (tabBar as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<VPNFragment>().first()

    /** Taps the home toggle; when the system asks for VPN consent, the user grants it. */
    fun tapToggle(tabBar: Activity) {
        home(tabBar).requireView().findViewById<View>(R.id.toggle_protection_button).performClick()
        val consent = shadowOf(tabBar).nextStartedActivityForResult
        if (consent != null) {
            ShadowVpnService.setPrepareResult(null)
            shadowOf(tabBar).receiveResult(consent.intent, Activity.RESULT_OK, null)
        }
    }

    /** The home screen's status title. */
    fun statusTitle(tabBar: Activity): String =
        home(tabBar).requireView().findViewById<ConnectionStatusView>(R.id.statusView).binding.title.text.toString()

    /** The states reported, repeats dropped. */
    fun stateChanges(): List<ConnectionState> = states.filterIndexed { i, s -> i == 0 || states[i - 1] != s }

    /**
     * Logs in with the app's own login call (the login screen is another job's) and waits, as that
     * screen does, for its login success (user and configuration loaded); then launches the app as
     * the launcher would; it opens the tab bar for a stored token. Returns the tab bar.
     */
    fun login(username: String, password: String): Activity {
        launchApp()
        val viewModel = UserViewModel()
        viewModel.login(false, username, password)
        await { viewModel.loginSuccess.value == true }
        val start = launchApp().get()
        val tabBar = launch(shadowOf(start).nextStartedActivity).get()
        await(3000) { false }
        return tabBar
    }

    companion object {
        /**
         * The IKEv2 engine's state service, one per process: the app's strongSwan wrapper keeps the
         * service it bound first for as long as the process lives.
         */
        private val stateService by lazy { Robolectric.buildService(VpnStateService::class.java).create() }
    }
}
