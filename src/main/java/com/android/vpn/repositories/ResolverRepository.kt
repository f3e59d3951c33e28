/*
 * Resolves a URL to a HostnameIp by asking the API resolver first. The local resolver is tried
 * only when the API resolver returns null, and a null from both is returned as null.
 */
package com.android.vpn.repositories

import com.android.vpn.models.HostnameIp
import com.android.vpn.resolvers.APIResolver
import com.android.vpn.resolvers.DoHResolver
import com.android.vpn.resolvers.LocalResolver

class ResolverRepository {
    companion object {
        var repo: ResolverRepository? = null

        /**
         * Created on the first call and reused afterwards.
         */
        fun instance(): ResolverRepository {
            if (repo == null)
                repo = ResolverRepository()
            return repo!!
        }
    }

    private val apiResolver = APIResolver()
    private val dohResolver = DoHResolver()
    private val localResolver = LocalResolver()

    suspend fun resolveUrl(url: String): HostnameIp? {
        return apiResolver.resolveHostname(url) ?: localResolver.resolveHostname(url)
    }
}
