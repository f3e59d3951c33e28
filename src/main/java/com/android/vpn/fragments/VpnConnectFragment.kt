/*
 * A base for fragments that start and follow a VPN connection. In onCreate it gets the
 * activity-scoped VpnViewModel and sends each ConnectionState from the shared status stream to
 * overridable hooks, whose defaults mostly just hide progress. A connection starts with
 * prepareVpnService, then prepareVpn, then viewModel.prepareVpn. onActivityResult treats request
 * code 1010 as the prepare result, onPrepared feeds the same path, and RESULT_OK calls connectVpn.
 * Only a VPNFragment requests review info up front, which showRateAppDialogIfNecessary later needs
 * to launch the in-app review.
 */
package com.android.vpn.fragments

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import androidx.viewbinding.ViewBinding
import com.android.vpn.AppState
import com.android.vpn.models.ConnectionState
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.viewmodels.VpnViewModel
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

abstract class VpnConnectFragment<T : ViewBinding> :
    BaseFragment<T>() {

    var viewModel: VpnViewModel? = null
    private var reviewManager: ReviewManager? = null
    private var reviewInfo: ReviewInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity gives fragments of the same activity one shared instance; with
        // no activity, viewModel stays null and every later viewModel?. call does nothing.
        viewModel = activity?.let { ViewModelProviders.of(it).get(VpnViewModel::class.java) }
        // status lives on the VpnViewModel companion, so it is observed even when viewModel is
        // null, and the observer follows this fragment's lifecycle.
        VpnViewModel.status.observe(this) {
            when (it) {
                ConnectionState.CONNECTING -> onConnecting()
                ConnectionState.CONNECTED -> onConnected()
                ConnectionState.DISCONNECTING -> onDisconnecting()
                // Running out of bandwidth is handled exactly like a normal disconnect.
                ConnectionState.NO_BANDWIDTH -> onDisconnected()
                ConnectionState.DISCONNECTED -> onDisconnected()
            }
        }

        if(this is VPNFragment) {
            reviewManager = ReviewManagerFactory.create(requireContext())
            // The request is asynchronous and reviewInfo stays null until it succeeds; a failed
            // task leaves it null.
            val request: Task<ReviewInfo>? = reviewManager?.requestReviewFlow()
            request?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reviewInfo = task.result
                    // Received ReviewInfo object.
                }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    open fun onConnecting() {
    }

    open fun onConnected() {
        hideProgress()
    }

    open fun onDisconnecting() {
    }

    open fun onDisconnected() {
        hideProgress()
    }

    open fun onVpnError(message: String) {
        hideProgress()
        showError(message)
    }

    @Suppress("UNUSED_PARAMETER")
    open fun onAuthError(message: String) {
    }

    open fun onPrepareCanceled() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code of the VPN prepare flow
            1010 -> when (resultCode) {
                RESULT_OK -> viewModel?.connectVpn()
                else -> onPrepareCanceled()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onPrepared() {
        // Reuses the RESULT_OK branch of onActivityResult; the activity's intent is only passed as
        // data, which the 1010 branch ignores.
        onActivityResult(1010, RESULT_OK, requireActivity().intent)
    }

    fun prepareVpn() {
        // A quick server takes precedence over the selected server.
        val server = AppState.getQuickServer() ?: AppState.getServer()
        val exitServer = server.exitServer
        // Since && binds tighter than ||, the connection is blocked if the server is noConnect, or
        // if it has an exit server that is noConnect.
        if (server.noConnect ||
            exitServer != null &&
            exitServer.noConnect
        ) {
            NotificationUtil.createNoConnectNotification(this)
        } else {
            viewModel?.prepareVpn(this)
        }
    }

    open fun prepareVpnService() {
        prepareVpn()
    }

    @Suppress("KDocUnresolvedReference")
    internal fun showRateAppDialogIfNecessary() {
        try {
            // For subclasses other than VPNFragment, reviewManager is null and nothing happens. If
            // reviewInfo has not arrived yet, the !! throws and the catch below swallows it.
            if (AppState.getUser().canRateApp) {
                reviewManager?.let { manager ->
                    val activity: Activity = requireActivity()
                    val flow = manager.launchReviewFlow(activity, reviewInfo!!)
                }
            }
        } catch (ex:Exception){
            // We don't care about the error
        }
    }
}
