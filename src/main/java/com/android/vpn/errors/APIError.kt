/*
 * Subclass of RequestError carrying an optional message and response code.
 */
package com.android.vpn.errors

class APIError (error: String? = null, code: Int? = null) : RequestError(error, code)
