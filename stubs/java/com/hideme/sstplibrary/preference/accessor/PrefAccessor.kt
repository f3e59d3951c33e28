// Stand-in for the SSTP client library (in the package that the app imports), a VPN engine being a
// device: it takes the settings that the app writes to the preferences and moves through the states
// that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the members the
// app calls, plus what the engine reads.
package com.hideme.sstplibrary.preference.accessor

import android.content.SharedPreferences
import com.hideme.sstplibrary.preference.OscPreference

/**
 * A missing string reads as "".
 */
fun getStringPrefValue(key: OscPreference, prefs: SharedPreferences): String {
    return prefs.getString(key.name, null) ?: ""
}

fun getBooleanPrefValue(key: OscPreference, prefs: SharedPreferences): Boolean {
    return prefs.getBoolean(key.name, false)
}

/**
 * A missing number reads as 0.
 */
fun getIntPrefValue(key: OscPreference, prefs: SharedPreferences): Int {
    return prefs.getInt(key.name, 0)
}

fun getSetPrefValue(key: OscPreference, prefs: SharedPreferences): Set<String> {
    return prefs.getStringSet(key.name, null) ?: emptySet()
}

fun setStringPrefValue(value: String, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putString(key.name, value).apply()
}

fun setBooleanPrefValue(value: Boolean, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putBoolean(key.name, value).apply()
}

fun setIntPrefValue(value: Int, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putInt(key.name, value).apply()
}

fun setSetPrefValue(value: Set<String>, key: OscPreference, prefs: SharedPreferences) {
    // A copy, because SharedPreferences must not keep a set that the caller may change
    prefs.edit().putStringSet(key.name, HashSet(value)).apply()
}
