/*
 * Shows whether location permission, the location service and notifications are enabled, and keeps
 * the user here until all three are on. onResume calls updateStatus on first display and on every
 * return from a settings screen or dialog, so that is where the checks are re-read. When
 * everything is on, true is published to the shared WiFiViewModel.permissions and the screen
 * closes. Leaving through either back path publishes false instead. Each row's button leads to a
 * permission request, a dialog pointing at app settings, or the system location settings.
 */
package com.android.vpn.activities

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.R
import com.android.vpn.databinding.ActivityWifiPermissionsBinding
import com.android.vpn.utils.BuildUtil
import com.android.vpn.viewmodels.WiFiViewModel

class WifiPermissionsActivity : BaseActivity<ActivityWifiPermissionsBinding>() {

    /**
     * Stays null until onCreate. A null here makes every check in updateStatus come out null,
     * which counts as not enabled.
     */
    var viewModel: WiFiViewModel? = null

    /**
     * Each check is compared with == true, so null and false are both treated as missing. If all
     * three are on, the views are never touched. Otherwise each row is refreshed on its own, and
     * its button is shown only while that item is missing.
     */
    private fun updateStatus() {
        val locationPermission = this.viewModel?.isLocationPermissionEnabled()
        val locationService = this.viewModel?.isLocationEnabled()
        val notificationPermission = this.viewModel?.isNotificationEnabled()

        if (locationPermission == true &&
            locationService == true &&
            notificationPermission == true) {
            // Set before finish so anything watching the shared value sees success once this
            // screen closes.
            WiFiViewModel.permissions.value = true
            this.finish()
        } else {
            if (locationPermission == true) {
                this.binding?.permissionStatus?.text = this.getString(R.string.LocationPermission_Granted)
                this.binding?.permissionStatus?.setTextColor((Color.parseColor("#009933")))
                this.binding?.permissionButton?.visibility = View.GONE
            } else {
                this.binding?.permissionStatus?.text = this.getString(R.string.LocationPermission_NotGranted)
                this.binding?.permissionStatus?.setTextColor((Color.parseColor("#b30000")))
                this.binding?.permissionButton?.visibility = View.VISIBLE
            }

            if (locationService == true) {
                this.binding?.serviceStatus?.text = this.getString(R.string.LocationService_Active)
                this.binding?.serviceStatus?.setTextColor((Color.parseColor("#009933")))
                this.binding?.serviceButton?.visibility = View.GONE
            } else {
                this.binding?.serviceStatus?.text = this.getString(R.string.LocationService_NotActive)
                this.binding?.serviceStatus?.setTextColor((Color.parseColor("#b30000")))
                this.binding?.serviceButton?.visibility = View.VISIBLE
            }

            if (notificationPermission == true) {
                this.binding?.notificationStatus?.text = this.getString(R.string.LocationService_Active)
                this.binding?.notificationStatus?.setTextColor((Color.parseColor("#009933")))
                this.binding?.notificationButton?.visibility = View.GONE
            } else {
                this.binding?.notificationStatus?.text = this.getString(R.string.LocationService_NotActive)
                this.binding?.notificationStatus?.setTextColor((Color.parseColor("#b30000")))
                this.binding?.notificationButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Except on TV builds running Android 10, no runtime request is made. The user is instead sent
     * to this app's details page to grant location by hand, and onResume picks up the change.
     */
    fun requestBackgroundLocation() {
        if (BuildUtil.isTVBuild && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // TV builds on Android 10 request the permissions directly
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION), 0)
        } else {
            AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.WifiPermissions_Title))
                .setMessage(this.getString(R.string.WifiPermissions_BackgroundLocation))
                .setNegativeButton(this.getString(R.string.Common_Cancel)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(this.getString(R.string.Common_Settings)) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // Builds a package-scheme Uri carrying this app's package name, so the
                    // settings action opens this app's own page rather than a generic list.
                    val uri = Uri.fromParts("package", this.packageName, null)
                    intent.data = uri
                    this.startActivity(intent)
                }
                .show()
        }
    }

    fun openLocationSettings() {
        // Uses request code 0. The status is re-read in onResume when the user returns from
        // location settings.
        this.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0)
    }

    /**
     * Notification access is never requested at runtime. This only directs the user to the app
     * details page, like the non-TV location path.
     */
    fun showNotificationDialog() {
        AlertDialog.Builder(this)
            .setTitle(this.getString(R.string.WifiPermissions_Title))
            .setMessage(this.getString(R.string.WifiPermissions_Notification))
            .setNegativeButton(this.getString(R.string.Common_Cancel)) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(this.getString(R.string.Common_Settings)) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", this.packageName, null)
                intent.data = uri
                this.startActivity(intent)
            }
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding must be assigned before the !! below, bindViews and the listener setup, all of
        // which read it.
        this.binding = ActivityWifiPermissionsBinding.inflate(this.layoutInflater)
        val view = this.binding!!.root
        this.setContentView(view)

        this.bindViews(view)
        this.actionBar?.title?.setText(R.string.WifiPermissions_Title)

        // Scoped to this activity, so updateStatus talks to the same instance for as long as the
        // activity lives.
        this.viewModel = ViewModelProviders.of(this).get(WiFiViewModel::class.java)

        this.binding?.permissionButton?.setOnClickListener {
           this.requestBackgroundLocation()
        }

        this.binding?.notificationButton?.setOnClickListener {
            this.showNotificationDialog()
        }

        this.binding?.serviceButton?.setOnClickListener {
            this.openLocationSettings()
        }

        // The custom action bar's back button matches system back: it publishes false and closes
        // without waiting for any checks.
        this.actionBar?.backButton?.setOnClickListener {
            WiFiViewModel.permissions.value = false
            this.finish()
        }
    }

    override fun onResume() {
        super.onResume()
        this.updateStatus()
    }

    override fun onBackPressed() {
        // Published before super.onBackPressed closes the activity, so the value is already false
        // when the screen goes away.
        WiFiViewModel.permissions.value = false
        super.onBackPressed()
    }
}
