package com.android.vpn.services.wrapper

import com.wireguard.config.InetEndpoint
import com.wireguard.config.Interface
import java.util.regex.Pattern

/**
 * The members of the WireGuard fork's config classes that WireGuardServiceWrapper and Endpoint
 * call and that the published tunnel library does not offer. Declared in the wrapper's package, so
 * its calls `InetEndpoint(ip, true, port)` and `interfaceBuilder.setCaps(caps)` resolve to these.
 */

/**
 * The fork's public InetEndpoint.BARE_IPV6 (a bare IPv6 literal); the library keeps it private.
 */
internal val BARE_IPV6: Pattern = InetEndpoint::class.java.getDeclaredField("BARE_IPV6")
    .apply { isAccessible = true }.get(null) as Pattern

/**
 * The fork's public constructor InetEndpoint(host, isResolved, port). The library has the same
 * constructor, private; when it cannot be reached, a resolved literal goes through parse(), which
 * gives the same endpoint for an IP address.
 */
internal fun InetEndpoint(host: String, isResolved: Boolean, port: Int): InetEndpoint {
    return try {
        val constructor = InetEndpoint::class.java.getDeclaredConstructor(
            String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType
        )
        constructor.isAccessible = true
        constructor.newInstance(host, isResolved, port)
    } catch (e: ReflectiveOperationException) {
        InetEndpoint.parse(if (host.contains(":") && !host.startsWith("[")) "[$host]:$port" else "$host:$port")
    }
}

/**
 * The gateway's capability flags (caps). They select the fork engine's obfuscation, which the
 * published library does not have, so the builder is returned as it is; the MTU that depends on
 * caps is set by the caller through setMtu.
 */
@Suppress("UNUSED_PARAMETER")
internal fun Interface.Builder.setCaps(caps: Int): Interface.Builder = this
