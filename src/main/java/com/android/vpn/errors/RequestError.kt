/*
 * Abstract exception base whose subclasses share a mutable, nullable message and code.
 */
package com.android.vpn.errors

abstract class RequestError (
        var error: String?,
        var code: Int?) : Exception()
