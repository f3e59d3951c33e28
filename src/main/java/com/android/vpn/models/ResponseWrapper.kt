/*
 * Pairs an optional result of type T with an optional RequestError.
 */
package com.android.vpn.models

import com.android.vpn.errors.RequestError

class ResponseWrapper<T>(
    val data: T? = null,
    val error: RequestError? = null,
)
