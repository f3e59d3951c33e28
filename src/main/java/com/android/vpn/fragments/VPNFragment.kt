/*
 * Drives the main VPN screen. It shows the connection state on the toggle button and status views,
 * and the toggle button starts or stops the VPN service. onCreate registers LiveData observers for
 * the user, geo IP, servers and network connectivity, and onCreateView inflates the binding and
 * starts the VPN manager service. Connection callbacks from VpnConnectTabFragment move
 * mConnectionState through changeState, and the button and views read that state.
 * mConnectionState, isNetworkConnected, reconnectPending and job are shared by toggleProtection,
 * those callbacks and onPause/onResume, which together finish a delayed switch to DISCONNECTED.
 */
package com.android.vpn.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProviders

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.ReportProblemActivity
import com.android.vpn.activities.SocialCenterActivity
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.databinding.ActivityMainBinding
import com.android.vpn.models.ConnectionState
import com.android.vpn.models.ProtocolType
import com.android.vpn.models.WarningType
import com.android.vpn.models.responses.GeoIpResponse
import com.android.vpn.models.responses.UserResponse
import com.android.vpn.onlineCheck.EndpointsManager
import com.android.vpn.services.SubmitPurchaseService
import com.android.vpn.services.VpnManagerService
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.AppUtil
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.utils.SentryType
import com.android.vpn.utils.SnackbarUtil
import com.android.vpn.viewmodels.ConnectionViewModel
import com.android.vpn.viewmodels.GeoIPViewModel
import com.android.vpn.viewmodels.LiveConnectionViewModel
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.viewmodels.UserViewModel
import com.android.vpn.viewmodels.VpnViewModel
import com.android.vpn.views.showCustomToast
import com.android.vpn.views.tooltip.TooltipUtils

import io.sentry.SentryLevel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The class is open, and changeState, refreshUI, setLocationText, updateView, observeGeoIP and
 * onConnectivityChanged are open, so a subclass can replace each of them.
 */
open class VPNFragment : VpnConnectTabFragment<ActivityMainBinding>() {
    private var geoIPViewModel: GeoIPViewModel? = null
    /**
     * reconnectVPN sets this flag, and the DISCONNECTED branch of toggleProtection clears it.
     * While it is true, the switch to DISCONNECTED in onDisconnected or onResume calls
     * toggleProtection again to connect. It also skips the deferred user-info reload.
     */
    private var reconnectPending: Boolean = false
    /**
     * Only changeState writes this. toggleProtection, refreshUI, updateNetworkState, onResume and
     * onDisconnected read it to decide what to do.
     */
    internal var mConnectionState = ConnectionState.DISCONNECTED
    /**
     * Kept so showWarningMessage does not open a second dialog while this one is still showing.
     */
    var warningDialog: Dialog? = null
    /**
     * Holds the delayed coroutine from onDisconnected that applies DISCONNECTED. onPause cancels
     * it, and onResume checks isCancelled to know it must apply the state itself.
     */
    internal var job: Job? = null

    private var userViewModel: UserViewModel? = null
    private var vpnViewModel: VpnViewModel? = null
    /**
     * Set only by updateNetworkState. While it is false, DISCONNECTED leaves the toggle button as
     * it was, and each state view is told the device is offline.
     */
    internal var isNetworkConnected: Boolean = false
    internal var updateAvailable: Boolean = false
    internal var parent: TabBarActivity? = null

    private lateinit var connectionLiveViewModel: LiveConnectionViewModel

    /**
     * If the binding or its indicator view is missing, the new state is dropped and is not stored.
     * mConnectionState then keeps its old value until the next call.
     */
    internal open fun changeState(newState: ConnectionState) {
        if (binding?.indicatorConnectionStateUpdatedView == null) {
            return
        }

        mConnectionState = newState
        when (mConnectionState) {
            // CONNECTING does not touch the button, so it can stay pressable; toggleProtection
            // stops the service when pressed in this state.
            ConnectionState.CONNECTING -> {}

            ConnectionState.CONNECTED -> binding?.toggleProtectionButton?.isEnabled = true
            ConnectionState.DISCONNECTED -> {
                if (isNetworkConnected) {
                    binding?.toggleProtectionButton?.isEnabled = true
                }
            }

            ConnectionState.NO_BANDWIDTH -> binding?.toggleProtectionButton?.isEnabled = true
            ConnectionState.DISCONNECTING -> binding?.toggleProtectionButton?.isEnabled = false
        }
        // The views get the inverse of isNetworkConnected, so true means offline here.
        binding?.statusView?.changeState(mConnectionState, !isNetworkConnected, this)
        binding?.iconConnectionStateView?.changeState(mConnectionState, !isNetworkConnected)
        binding?.connectionStateBackground?.changeState(mConnectionState, !isNetworkConnected)
    }

    private fun loadUserInfo() {
        userViewModel?.getUserInfo()
    }

    fun openLocationTab() {
        parent?.selectTab(1)
    }

    fun openUpgrade() {
        parent?.openUpgradeView()
    }


    private fun observeServers() {
        // Any change to the server list rebuilds the location label and the yellow banner, using
        // the user stored in AppState.
        ServersViewModel.servers.observe(this) { _ ->
            setLocationText()
            showYellowNotificationIfNecessary(AppState.getUser())
        }
    }

    private fun showError(msg: String) {
        // The error is recognised by comparing its text with the localized no-internet string. In
        // that case it is not shown; only the IP address is refreshed.
        if (getString(R.string.NoInternetConnectionWarning_Text) == msg) {
            geoIPViewModel?.refreshIpAddress(false)
        } else if ("error_failed_reconnect" == msg) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.app_name)
                .setMessage(R.string.Message_VPNAuthFailedError)
                .setCancelable(true)
                .setPositiveButton(R.string.Common_OK) { di, _ ->
                    di.dismiss()
                }
                .setNegativeButton(R.string.Action_Retry) { di, _ ->
                    di.dismiss()
                    toggleProtection()
                }
                .show()
        } else {
            // Any other message is shown as a toast and sent to Sentry at DEBUG level with an
            // empty extras map.
            context?.showCustomToast(msg, Toast.LENGTH_SHORT)
            CustomSentryManager.reportEvent(HashMap(), msg, null, SentryLevel.DEBUG, SentryType.GLOBAL, null)
        }
    }

    fun observeConnected() {
        ConnectionViewModel.connected.observe(this) { isConnected -> onConnectivityChanged(isConnected) }
    }

    fun observeLiveConnection() {
        connectionLiveViewModel.getConnected().observe(this) { isConnected -> onConnectivityChanged(isConnected) }
    }

    fun observeUser() {
        // A null value is replaced by the user stored in AppState, so updateView always gets a
        // user.
        UserViewModel.user.observe(this) { userResponse: UserResponse? ->
            updateView(userResponse ?: AppState.getUser())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These three view models belong to the activity, so other screens in the same activity
        // share them. If there is no activity they stay null, and every call on them is skipped.
        // The live-connection model belongs to this fragment.
        userViewModel = activity?.let { ViewModelProviders.of(it)[UserViewModel::class.java] }
        geoIPViewModel = activity?.let { ViewModelProviders.of(it)[GeoIPViewModel::class.java] }
        vpnViewModel = activity?.let { ViewModelProviders.of(it)[VpnViewModel::class.java] }
        connectionLiveViewModel =
            ViewModelProviders.of(this)[LiveConnectionViewModel::class.java]

        // Observers start in onCreate with the fragment as owner, before onCreateView makes the
        // binding. Until the binding exists, their view updates do nothing.
        observeLiveConnection()
        observeGeoIP()
        observeUser()
        observeConnected()
        observeServers()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActivityMainBinding.inflate(inflater, container, false)
        parent = activity as? TabBarActivity
        // Runs every time the view is recreated, along with an IP refresh and a network-settings
        // request.
        vpnViewModel?.startVpnManagerService()
        geoIPViewModel?.refreshIpAddress(true)
        EndpointsManager.instance.getNetworkSettings(null)
        return binding!!.root
    }

    override fun onPause() {
        // Cancelling drops a pending DISCONNECTED update, which onResume then applies.
        job?.cancel()
        binding?.iconConnectionStateView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The network state is read again on each resume, not left only to the connectivity
        // observers.
        updateNetworkState(AutoConnectUtil.connectionAvailable())
        parent?.changeLocale(AppState.getLanguage().locale)
        refreshUI()
        // The global flag has priority. Example: disconnect schedules DISCONNECTED after 2000 ms,
        // the user leaves after 1 s, and onPause cancels the job. onResume then finds
        // DISCONNECTING with a cancelled job and applies the state.
        if (MyApplication.isVpnConnected) {
            changeState(ConnectionState.CONNECTED)
        } else if (mConnectionState == ConnectionState.DISCONNECTING && job?.isCancelled == true) {
            // The delayed DISCONNECTED update was cancelled in onPause, so it is applied here.
            job = null
            changeState(ConnectionState.DISCONNECTED)
            if (reconnectPending) {
                toggleProtection()
            }
        }
        binding?.iconConnectionStateView?.onResume()
    }

    override fun onStop() {
        // Hides any progress indicator when the screen stops, so it is not left showing when the
        // user returns.
        hideProgress()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.locationButton?.setOnClickListener { openLocationTab() }
        binding?.toggleProtectionButton?.setOnClickListener { toggleProtection() }
        binding?.socialCenter?.setOnClickListener {
            startActivity(Intent(requireContext(), SocialCenterActivity::class.java))
        }
        binding?.reportBug?.setOnClickListener {
            startActivity(Intent(requireContext(), ReportProblemActivity::class.java))
        }

        loadUserInfo()

        // TV builds skip the geo-IP wiring and the width limit. The label width is the screen
        // width minus 100 dp in pixels; for example, a 1080 px screen at 3x density gives 1080 −
        // 300 = 780 px.
        if (!BuildUtil.isTVBuild) {
            binding?.indicatorConnectionStateUpdatedView?.geoIPViewModel = geoIPViewModel
            binding?.location?.setMaxWidth(
                Resources.getSystem().displayMetrics.widthPixels - TooltipUtils.pxFromDp(100f).toInt()
            )
        }
    }

    /**
     * Does nothing, so mConnectionState and the button keep their current values.
     */
    override fun onPrepareCanceled() {

    }

    override fun onVpnError(message: String) {
        hideProgress()
        showError(message)
    }

    /**
     * The dialog is shown only while a context is attached. Otherwise only the progress is hidden
     * and the error is lost.
     */
    override fun onAuthError(message: String) {
        hideProgress()
        context?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.Common_OK) { di, _ ->
                    di.dismiss()
                }
                .setNegativeButton(R.string.Action_Retry) { di, _ ->
                    di.dismiss()
                    toggleProtection()
                }
                .show()
        }
    }

    /**
     * A spent bandwidth allowance is checked first, then the free-unlimited flag. Either one shows
     * a warning dialog in place of connecting; only when both are false is the service prepared.
     */
    override fun prepareVpnService() {
        if (AppState.getUser().bandwidthSpent) {
            showWarningMessage(WarningType.EXCEED)
        } else if (AppState.getUser().isFreeUnlimited) {
            showWarningMessage(WarningType.FREE)
        } else {
            super.prepareVpnService()
        }
    }

    /**
     * From CONNECTED this stops the service. onDisconnected then sees the flag and calls
     * toggleProtection again, and the DISCONNECTED branch clears the flag and connects. From
     * DISCONNECTED it connects at once.
     */
    fun reconnectVPN() {
        reconnectPending = true
        toggleProtection()
    }

    /**
     * Sets the button the same way changeState does, but does not push the state to the status
     * views. Instead it refreshes the indicator, location label and banner.
     */
    internal open fun refreshUI() {
        when (mConnectionState) {
            ConnectionState.CONNECTING -> {}

            ConnectionState.CONNECTED -> binding?.toggleProtectionButton?.isEnabled = true
            ConnectionState.DISCONNECTED -> {
                if (isNetworkConnected) {
                    binding?.toggleProtectionButton?.isEnabled = true
                }
            }

            ConnectionState.NO_BANDWIDTH -> binding?.toggleProtectionButton?.isEnabled = true
            ConnectionState.DISCONNECTING -> binding?.toggleProtectionButton?.isEnabled = false
        }

        binding?.indicatorConnectionStateUpdatedView?.refreshUI()
        setLocationText()
        showYellowNotificationIfNecessary(AppState.getUser())
    }

    /**
     * Picks the state from the global VPN flag alone, so any CONNECTING or DISCONNECTING state
     * shown at the time is replaced.
     */
    internal fun resetAppState() {
        if (MyApplication.isVpnConnected) {
            changeState(ConnectionState.CONNECTED)
        } else {
            changeState(ConnectionState.DISCONNECTED)
        }
    }

    internal open fun setLocationText() {
        // A quick-connect server takes priority over the saved server.
        val quickServer = AppState.getQuickServer() ?: AppState.getServer()
        binding?.location?.let { location ->
            var locationText = quickServer.displayName

            // Multihop servers show the entry and exit locations
            quickServer.exitServer?.let { exitServer ->
                val tab = getString(R.string.NewMultihopVpn_Tab)
                // The label becomes "<tab text>: <entry name> > <exit name>" in place of the entry
                // name alone.
                locationText = tab + ": " + quickServer.displayName + " > " + exitServer.displayName
            }

            location.text = locationText
        }
    }

    internal fun showWarningMessage(type: WarningType) {
        // parent!! throws if the host activity is not a TabBarActivity.
        if (!isRemoving && warningDialog?.isShowing != true) {
            warningDialog = NotificationUtil.createWarningNotificationDialogForType(parent!!, type)
            warningDialog?.show()
        }
    }

    /**
     * A user who cannot connect gets the renew banner, whatever the server. A free user, or an
     * unlimited-free server, gets the upgrade banner. Anyone else has the banner hidden.
     */
    open fun showYellowNotificationIfNecessary(userResponse: UserResponse) {
        val appState = AppState
        val quickServer = AppState.getQuickServer() ?: AppState.getServer()
        if (!userResponse.canConnect) {
            // The title is wrapped in <b> tags; the setHTML call below makes the view render them.
            val message = "<b>" + getString(R.string.PaidExpiredDialog_Title) + "</b> " +
                    getString(R.string.PaidExpiredDialog_Message)
            binding?.yellowMessage?.setText(message)
            binding?.yellowMessage?.setHTML()
            binding?.upgradeButton?.setText(R.string.AccountExpiredWindow_RenewNow)
            binding?.yellowNotification?.visibility = View.VISIBLE

            binding?.upgradeButton?.setOnClickListener {
                openUpgrade()
            }
        } else if (quickServer.isUnlimitedFree || userResponse.isFree) {
            binding?.yellowMessage?.setText(R.string.Common_UpgradeHeader)
            binding?.yellowMessage?.setHTML()
            binding?.upgradeButton?.setText(R.string.Action_Upgrade)
            binding?.yellowNotification?.visibility = View.VISIBLE

            binding?.upgradeButton?.setOnClickListener {
                openUpgrade()
            }
        } else {
            binding?.yellowNotification?.visibility = View.GONE
        }

        // If the account may not use WireGuard and WireGuard is the saved protocol, the saved
        // protocol is reset to AUTOMATIC.
        if (!userResponse.canUseWireGuard && appState.getConnectionProtocol().isWireguard) {
            appState.save(ProtocolType.AUTOMATIC)
        }
    }

    fun toggleProtection() {
        // CONNECTED stops the service only if the global flag agrees. DISCONNECTING ignores taps
        // while teardown runs. DISCONNECTED connects only when AutoConnectUtil reports a
        // connection, and otherwise does nothing.
        when (mConnectionState) {
            ConnectionState.CONNECTING -> VpnManagerService.stopVpnService(requireContext())
            ConnectionState.CONNECTED -> if (MyApplication.isVpnConnected) {
                VpnManagerService.stopVpnService(requireContext())
            }

            ConnectionState.DISCONNECTED -> {
                reconnectPending = false
                if (AutoConnectUtil.connectionAvailable()) {
                    prepareVpnService()
                }
            }

            ConnectionState.NO_BANDWIDTH -> openUpgrade()
            ConnectionState.DISCONNECTING -> {}
        }
    }

    internal open fun updateView(userResponse: UserResponse) {
        // User data can arrive after the fragment has left its activity; in that case nothing is
        // updated.
        if (isDetached || activity == null) {
            return
        }

        // Each user update overwrites the state. It becomes NO_BANDWIDTH if the user cannot
        // connect; otherwise it comes from the global VPN flag.
        if (!userResponse.canConnect) {
            changeState(ConnectionState.NO_BANDWIDTH)
        } else {
            resetAppState()
        }

        if (!userResponse.canConnect) {
            showWarningMessage(WarningType.PAID_RENEWAL)
        }

        showYellowNotificationIfNecessary(userResponse)
        // Asks the host activity to reload its fragments on every user update.
        this.parent?.reloadFragments()
    }

    internal open fun observeGeoIP() {
        // A null geo response triggers another IP refresh; it does not clear the labels.
        GeoIPViewModel.data.observe(this) { geoIpResponse: GeoIpResponse? ->
            if (geoIpResponse != null) {
                binding?.indicatorConnectionStateUpdatedView?.setLabels(geoIpResponse)
            } else {
                geoIPViewModel?.refreshIpAddress(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 refreshes the widgets with the current VPN flag. 2020 with result 1, and 4040 with
        // RESULT_OK, force a user reload. The upgrade or renewal request reloads and may show a
        // success snackbar on OK, shows a failure snackbar on 1, and ignores other results.
        when (requestCode) {
            101 -> if (resultCode == Activity.RESULT_OK) {
                AppUtil.updateWidgets(MyApplication.isVpnConnected)
            }

            2020 -> if (resultCode == 1) {
                reloadUserInfo()
            }

            WarningType.UPGRADE_OR_RENEWAL_ACTIVITY_REQUEST -> when (resultCode) {
                Activity.RESULT_OK -> {
                    reloadUserInfo()
                    if (DataUtil.shouldShowNotice()) {
                        SnackbarUtil.showSnackBar(requireActivity(), R.string.RenewWebBrowserPage_RenewSuccess)
                    }
                }

                1 -> SnackbarUtil.showSnackBar(requireActivity(), R.string.RenewWebBrowserPage_RenewFail)
            }

            4040 -> if (resultCode == Activity.RESULT_OK) {
                reloadUserInfo()
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun updateUI() {
        if (!isDetached && activity != null) {
            loadUserInfo()
            // The purchase service starts only if a purchase is stored and SecondUpgradeFragment
            // is not already submitting one.
            if (AppState.getSubmittingPurchase() != null && !SecondUpgradeFragment.submittingPurchase) {
                val subscribeIntent = Intent(context, SubmitPurchaseService::class.java)
                context?.startService(subscribeIntent)
            }
            refreshUI()
        }
    }

    override fun onDisconnecting() {
        changeState(ConnectionState.DISCONNECTING)
    }

    override fun onConnecting() {
        changeState(ConnectionState.CONNECTING)
    }

    /**
     * onConnected and onDisconnected lock the fragment instance, so they cannot run at the same
     * time.
     */
    @Synchronized
    override fun onConnected() {
        hideProgress()
        changeState(ConnectionState.CONNECTED)
    }

    @Synchronized
    override fun onDisconnected() {
        hideProgress()
        // A user-started disconnect (state DISCONNECTING) waits 2000 ms before showing
        // DISCONNECTED. Any other state applies it after 0 ms, but still through the coroutine.
        var delay: Long = 0
        if (mConnectionState == ConnectionState.DISCONNECTING) {
            delay = 2000L
            if (!reconnectPending) {
                // This 5000 ms user reload is not stored in job, so onPause does not cancel it; it
                // ends only with the lifecycle scope.
                lifecycleScope.launch(Dispatchers.Main) {
                    delay(5000L)
                    loadUserInfo()
                }
            }
        }
        // Kept in job so onPause can cancel it. If cancelled, onResume applies the DISCONNECTED
        // state and any pending reconnect.
        job = lifecycleScope.launch(Dispatchers.Main) {
            delay(delay)
            changeState(ConnectionState.DISCONNECTED)
            if (reconnectPending) {
                toggleProtection()
            }
        }

        // The location label and rate-app check run at once, before the delayed state change.
        setLocationText()
        showRateAppDialogIfNecessary()
    }

    internal open fun onConnectivityChanged(isConnected: Boolean) {
        updateNetworkState(isConnected)
    }

    fun updateNetworkState(isConnected: Boolean) {
        AppLogger.i("VPNFragment", "CONNECTED to network: $isConnected")
        this.isNetworkConnected = isConnected

        // The button is enabled when the network is up and the state is not CONNECTED. This
        // includes DISCONNECTING, which changeState keeps disabled.
        if (isConnected && mConnectionState != ConnectionState.CONNECTED && !binding?.toggleProtectionButton!!.isEnabled) {
            binding?.toggleProtectionButton?.isEnabled = true
        }

        // The status view reads the field and the other two views read the parameter; both hold
        // the same value here.
        binding?.statusView?.changeState(mConnectionState, !isNetworkConnected, this)
        binding?.iconConnectionStateView?.changeState(mConnectionState, !isConnected)
        binding?.connectionStateBackground?.changeState(mConnectionState, !isConnected)
    }

    fun reloadUserInfo() {
        // Unlike loadUserInfo, this passes true to getUserInfo. It is used after purchase and
        // renewal results.
        userViewModel?.getUserInfo(true)
    }

    companion object
}
