/*
 * Shared error classification and app-wide event channels for the app's view models. The
 * companion's VolatileLiveData fields are static, so every subclass instance posts to, and every
 * observer reads from, the same channels. Subclasses take the RequestError from a repository
 * callback, test it with these predicates inside a when block and set the matching channel, so the
 * order of their branches decides which channel wins.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.ViewModel

import com.android.vpn.errors.APIError
import com.android.vpn.errors.BadRequestError
import com.android.vpn.errors.ForbiddenError
import com.android.vpn.errors.InternalError
import com.android.vpn.errors.NoNetworkError
import com.android.vpn.errors.NotFoundError
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.RequestRejectedError
import com.android.vpn.errors.UnauthorizedError

abstract class BaseViewModel : ViewModel() {

    companion object {
        val forbiddenError = VolatileLiveData<Boolean>()
        val noNetworkError = VolatileLiveData<Boolean>()
        val unknownError = VolatileLiveData<RequestError>()
        val hideProgress = VolatileLiveData<Boolean>()
        val apiError = VolatileLiveData<Boolean>()
        val apiSuccess = VolatileLiveData<Boolean>()
    }

    fun apiError(error: RequestError): Boolean {
        return error is APIError
    }

    fun forbiddenError(error: RequestError): Boolean {
        return error is ForbiddenError
    }

    fun noNetworkError(error: RequestError): Boolean {
        return error is NoNetworkError
    }

    /**
     * True for the listed error types, or for any HTTP-style code in the 4xx or 5xx range. For
     * example, 404 / 100 = 4 and 503 / 100 = 5 both match, while a null code becomes 0 and matches
     * only by type.
     */
    fun internalError(error: RequestError): Boolean {
        return error is BadRequestError ||
                error is InternalError ||
                error is NotFoundError ||
                error is RequestRejectedError ||
                error is UnauthorizedError ||
                (error.code ?: 0) / 100 == 4 ||
                (error.code ?: 0) / 100 == 5
    }

    fun notFoundError(error: RequestError): Boolean {
        return error is NotFoundError
    }

}
