/*
 * Decides whether the device meets the conditions for Wi-Fi auto-connect: location services on,
 * fine and background location granted, and notifications allowed. The companion LiveData values
 * are shared by every instance.
 */
package com.android.vpn.viewmodels

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.android.vpn.MyApplication
import com.android.vpn.utils.BuildUtil

class WiFiViewModel : BaseViewModel() {
    companion object {
        var autoConnectChanged = VolatileLiveData<Boolean>()

        var permissions = VolatileLiveData<Boolean>()
    }

    /**
     * @return true if the operating system is TV build, or it is:
     *   - below/equal Android 9
     *   - it has "allow access all the time" permission for location and notification permission
     *   - location is enabled
     */
    fun hasPermissions(): Boolean {
        // Short-circuits, so a TV build or any API level below 29 returns true without checking
        // location or notifications.
        return BuildUtil.isTVBuild || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                (isLocationEnabled() && isLocationPermissionEnabled() && isNotificationEnabled())
    }

    fun isLocationEnabled(): Boolean {
        // LocationManager.isLocationEnabled exists only from API 28; older devices read the secure
        // LOCATION_MODE setting instead, and a missing value counts as off.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lm = MyApplication.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.isLocationEnabled
        } else {
            Settings.Secure.getInt(
                MyApplication.get().contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            ) != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    fun isLocationPermissionEnabled(): Boolean {
        // Both fine and background location must be granted; fine alone still returns false.
        return ContextCompat.checkSelfPermission(
            MyApplication.get(),
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    MyApplication.get(),
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
    }

    fun isNotificationEnabled(): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier versions count
        // it as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        return ContextCompat.checkSelfPermission(
            MyApplication.get(),
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }
}
