/*
 * Logs a user in by sending the SHA-1 hash of the username as the auth argument and the username
 * and password as the body, then passes the returned token or a mapped error to the listener.
 * login stores the credentials, hash and listener so that performLogin can be rerun from
 * onOnlineChecked or from the 5xx countdown alert. When the API is unreachable, a failure goes to
 * checkEndpoints instead of the listener. A loading flag drops overlapping requests, and Forbidden
 * responses are decoded from their error body into specific account messages.
 */
package com.android.vpn.repositories

import android.view.View
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.ForbiddenError
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.UnknownError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.LoginResponse
import com.android.vpn.models.wrappers.LoginWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.CryptUtil
import com.android.vpn.utils.CustomSentryManager
import com.android.vpn.utils.SentryType
import com.android.vpn.viewmodels.BaseViewModel
import com.google.gson.Gson
import io.sentry.SentryLevel
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A repository that simplifies the initialization process of the login flow
 */
class LoginRepository : BaseRepository() {

    private var loading: Boolean = false
    /**
     * These three fields are set only by login and read by every retry path, all of which
     * dereference them with !!.
     */
    private var credentials: LoginWrapper? = null
    private var authHash: String? = null
    private var listener: APIResponse<String>? = null
    /**
     * A single instance, reused by map to decode error bodies.
     */
    private val gson: Gson = Gson()

    /**
     * The listener is replaced even while a request is in flight. performLogin then returns early,
     * and the callbacks read this.listener, so the new listener receives the earlier request's
     * result.
     */
    fun login(username: String, password: String, listener: APIResponse<String>) {
        authHash = CryptUtil.sha1(username)
        credentials = LoginWrapper(username, password)
        this.listener = listener
        performLogin(credentials!!, authHash!!)
    }

    /**
     * Perform the login:
     * @param loginWrapper the credentials needed to authenticate the user.
     */
    private fun performLogin(loginWrapper: LoginWrapper, auth: String) {

        if (loading) return
        loading = true

        RetrofitServiceFactory.instance().get().let {
            it.login(auth, loginWrapper).enqueue(object : Callback<LoginResponse> {

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    // When the API is unreachable, loading stays true here. It is cleared only
                    // later, by onOnlineChecked or reachedEndOfList.
                    if (!isApiReachable(t)) checkEndpoints(t)
                    else {
                        listener?.onResponse(ResponseWrapper(null, getError(t, MyApplication.get().getString(R.string.Message_CouldntLoginError))))
                        setLoading(false)
                    }
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    BaseViewModel.apiSuccess.value = true
                    if (response.isSuccessful && response.body() != null) {
                        listener?.let { res -> res.onResponse(ResponseWrapper(response.body()!!.token, null)) }
                    } else {
                        // 5xx errors open the retry alert and never reach the listener. Any other
                        // error is passed through map.
                        when (val error = getError(response)) {
                            is Code5xxError -> handleCode5xxError(error)
                            else -> listener?.let { res -> res.onResponse(ResponseWrapper(null, map(error, response))) }
                        }
                    }
                    // This runs after both branches. In the 5xx case the flag was already cleared
                    // by handleCode5xxError.
                    setLoading(false)
                }
            })
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean {
        return loading
    }

    /**
     * Clears loading before the alert so the retry started from the countdown passes the guard. A
     * null code is passed as 0.
     */
    private fun handleCode5xxError(error: RequestError) {
        loading = false
        showAlertWithCountDown(error.code ?: 0) {
            retryLogin(this, it)
        }
    }

    /**
     * Repeats the last login with the stored credentials and throws if login was never called.
     */
    override fun onOnlineChecked() {
        loading = false
        performLogin(credentials!!, authHash!!)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        loading = false
    }

    /**
     * Only a ForbiddenError is decoded. If the error body decodes to code 2, the message becomes
     * the account-not-active text. Codes 1 and 3 give the invalid-credentials and banned texts,
     * and other codes keep the message. A null body makes Gson return null, which yields an
     * UnknownError carrying the HTTP code. Any non-Forbidden error gets the generic login-failed
     * text.
     */
    private fun map(error: RequestError, response: Response<*>): RequestError {
        return when (error) {
            is ForbiddenError -> {
                try {
                    val dao = gson.fromJson(response.errorBody()?.string(), LoginResponse::class.java)

                    if (dao != null) {
                        when (dao.code) {
                            1 -> {
                                error.error = MyApplication.get().getString(R.string.Message_LoginInvalidCredentialsError)
                                error
                            }

                            2 -> {
                                error.error = MyApplication.get().getString(R.string.Message_AccountNotActiveError)
                                error
                            }

                            3 -> {
                                error.error = MyApplication.get().getString(R.string.Message_AccountBannedError)
                                error
                            }
                            else -> error
                        }
                    } else {
                        UnknownError(MyApplication.get().getString(R.string.Message_CouldntLoginError),
                                response.code())
                    }
                } catch (exception: IOException) {
                    // An IOException from reading the body is logged and reported as a non-fatal
                    // Sentry event, and the unmapped error is returned.
                    AppLogger.e("LoginRepository", "[Non-Fatal] Problems deserializing error body from LoginResponse.")
                    CustomSentryManager.reportEvent(message = "[Non-Fatal] Problems deserializing error body from LoginResponse.",
                            level = SentryLevel.ERROR,
                            type = SentryType.GLOBAL,
                            t = exception)
                    error
                }
            }

            else -> {
                error.error = MyApplication.get().getString(R.string.Message_CouldntLoginError)
                error
            }
        }
    }

    // -----------------------------------------------------------------------------------
    // companion object
    // -----------------------------------------------------------------------------------

    companion object {
        var repo: LoginRepository? = null
        fun instance(): LoginRepository {
            if (repo == null) repo = LoginRepository()
            return repo!!
        }

        /**
         * The block runs whether or not v is null. It needs an earlier login call, or the !! on
         * credentials and authHash throws.
         */
        private fun retryLogin(repo: LoginRepository, v: View?) {
            v.let {
                repo.performLogin(repo.credentials!!, repo.authHash!!)
            }
        }
    }
}
