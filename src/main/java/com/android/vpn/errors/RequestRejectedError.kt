/*
 * Subclass of RequestError carrying an optional message and response code.
 */
package com.android.vpn.errors

class RequestRejectedError (error: String? = null, code: Int? = null) : RequestError(error, code)
