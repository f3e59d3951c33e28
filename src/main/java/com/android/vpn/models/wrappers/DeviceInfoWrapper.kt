/*
 * Gathers device and app build details that Gson serializes under snake_case keys to describe the
 * client environment.
 */
package com.android.vpn.models.wrappers

import android.os.Build

import com.google.gson.annotations.SerializedName

/**
 * The device fields default to values read from android.os.Build at construction, while the app
 * version name and code default to fixed literals.
 */
data class DeviceInfoWrapper(
    @SerializedName("device_id")
    val device: String = Build.DEVICE,

    @SerializedName("device_label")
    val id: String = Build.ID,

    @SerializedName("manufacturer")
    val manufacturer: String = Build.MANUFACTURER,

    @SerializedName("model")
    val model: String = Build.MODEL,

    @SerializedName("hardware")
    val hardware: String = Build.HARDWARE,

    @SerializedName("android_sdk_int")
    var androidSdkInt: Int = Build.VERSION.SDK_INT,

    @SerializedName("android_sdk_version")
    var androidSdkRelease: String = Build.VERSION.RELEASE,

    @SerializedName("app_version_name")
    val versionName: String = "6.1.1",

    @SerializedName("app_version_code")
    val versionCode: Int = 60111
)
