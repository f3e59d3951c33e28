package com.android.vpn.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's key/value store. It reads and writes the default shared preferences, the same file
 * the SSTP wrapper opens through PreferenceManager, so one key always means one stored value.
 *
 * init must run before any other call (MyApplication.onCreate does it); until then every call
 * throws.
 */
object Preferences {

    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
    }

    /**
     * Null when nothing is stored under key, or when the stored value is not a String.
     */
    operator fun get(key: String): String? {
        return try {
            preferences.getString(key, null)
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * A value of another type stored under key counts as missing, so default is returned.
     */
    operator fun get(key: String, default: String): String {
        return try {
            preferences.getString(key, default) ?: default
        } catch (e: ClassCastException) {
            default
        }
    }

    operator fun get(key: String, default: Boolean): Boolean {
        return try {
            preferences.getBoolean(key, default)
        } catch (e: ClassCastException) {
            default
        }
    }

    operator fun get(key: String, default: Int): Int {
        return try {
            preferences.getInt(key, default)
        } catch (e: ClassCastException) {
            default
        }
    }

    operator fun get(key: String, default: Long): Long {
        return try {
            preferences.getLong(key, default)
        } catch (e: ClassCastException) {
            default
        }
    }

    /**
     * Returns the stored set itself, which must not be changed; callers copy it into a HashSet.
     */
    fun getSet(key: String, default: HashSet<String>): Set<String> {
        return try {
            preferences.getStringSet(key, default) ?: default
        } catch (e: ClassCastException) {
            default
        }
    }

    /**
     * A null value removes the key, so a later get(key) returns null again.
     */
    fun save(key: String, value: String?) {
        if (value == null) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, value).apply()
        }
    }

    fun save(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun save(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun save(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    /**
     * Saves keys[i] = values[i] in one edit. Keys without a matching value are left unchanged.
     */
    fun save(keys: Array<String>, values: Array<String>) {
        val editor = preferences.edit()
        for (i in 0 until minOf(keys.size, values.size)) {
            editor.putString(keys[i], values[i])
        }
        editor.apply()
    }

    /**
     * The set is copied, because SharedPreferences must not keep a set the caller may change.
     */
    fun saveSet(key: String, value: Set<String>) {
        preferences.edit().putStringSet(key, HashSet(value)).apply()
    }

    /**
     * Removes each key in one edit; keys that are not stored are ignored.
     */
    fun clear(vararg keys: String) {
        val editor = preferences.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }
}
