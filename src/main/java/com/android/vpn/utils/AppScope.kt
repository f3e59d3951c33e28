/*
 * Holds one process-wide coroutine scope on the Default dispatcher, returned to every caller of
 * get.
 */
package com.android.vpn.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object AppScope {
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    fun get(): CoroutineScope {
        return scope
    }
}
