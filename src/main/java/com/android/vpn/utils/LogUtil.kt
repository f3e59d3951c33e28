package com.android.vpn.utils

/**
 * Logging facade; its methods currently log nothing
 */
object LogUtil {

    fun e(message: String?) {
    }

    fun e(message: String?, t: Throwable) {
    }

    fun d(message: String?) {
    }

    fun i(message: String?) {
    }
}
