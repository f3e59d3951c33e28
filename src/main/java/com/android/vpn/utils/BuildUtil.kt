/*
 * Exposes fixed build-flavor flags and picks a user-agent suffix from them, plus a runtime check
 * for TV devices. The flavor flags compare the literal "no_play_store" against prefixes or return
 * constants, so they never change at runtime.
 */
package com.android.vpn.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration

object BuildUtil {
    val isTVBuild: Boolean
        get() = "no_play_store".startsWith("tv_")
    val hasManualUpdateCheck: Boolean
        get() = true
    val isNoPlayStore: Boolean
        get() = true
    val isAmazon: Boolean
        get() = false
    val isDiagnostics: Boolean
        get() = "no_play_store".startsWith("diagnostics")
    val isHuawei: Boolean
        get() = "no_play_store".startsWith("huawei")
    fun getUserAgentSuffix(): String {
        // With the current flags isTVBuild is false and hasManualUpdateCheck is true, so the
        // second branch, the manual-update suffix, is always returned.
        return if (isTVBuild && isAmazon) {
            " - HIDE.ME.AMZNTV-"
        } else if (hasManualUpdateCheck) {
            " - HIDE.ME.APK-"
        } else if (isTVBuild) {
            " - HIDE.ME.ANDROIDTV-"
        } else if (isAmazon) {
            " - HIDE.ME.AMZN-"
        } else if (isHuawei) {
            " - HIDE.ME.HUAPP-"
        } else {
            " - HIDE.ME.ANDROID-"
        }
    }

    fun isAndroidTV(context: Context?): Boolean {
        // A null context or missing UiModeManager yields false rather than throwing.
        val uiModeManager = context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return (uiModeManager != null && uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION)
    }
}
