/*
 * Lazily creates one shared 10 MiB (10485760 bytes) OkHttp disk cache in the app's cache
 * directory, emptying it on creation. If creation fails, null is returned and the next call tries
 * again.
 */
package com.android.vpn.retrofit

import android.content.Context
import com.android.vpn.utils.LogUtil
import java.io.File
import okhttp3.Cache

object CacheModule {
    private var httpCache: Cache? = null

    operator fun get(context: Context): Cache? {
        if (httpCache == null) {
            val cacheDir = File(context.cacheDir, "HttpCache")
            try {
                httpCache = Cache(cacheDir, 10485760L)

                // Clear cache
                httpCache!!.evictAll()
            } catch (e: Exception) {
                LogUtil.e("Couldn't create http cache")
            }
        }

        return httpCache
    }

    fun clearCache() {
        httpCache?.evictAll()
    }
}
