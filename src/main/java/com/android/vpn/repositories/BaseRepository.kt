/*
 * Base class for API repositories that turns Retrofit responses and network throwables into
 * RequestError subtypes carrying localized messages and the HTTP code. It also pulls a job
 * location out of responses and shows retry or update dialogs on the current top activity. The
 * endpoint check is created lazily with this repository as its listener, so each subclass supplies
 * the listener callbacks. Both dialog methods need a live top activity; when none is held they
 * return without showing anything.
 */
package com.android.vpn.repositories

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.BadRequestError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.ForbiddenError
import com.android.vpn.errors.NoNetworkError
import com.android.vpn.errors.NotFoundError
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.RequestRejectedError
import com.android.vpn.errors.UnauthorizedError
import com.android.vpn.errors.UnknownError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.onlineCheck.EndpointOnlineCheck
import com.android.vpn.utils.APIUtil
import com.android.vpn.utils.BuildUtil
import java.io.InterruptedIOException
import java.net.BindException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.nio.channels.ClosedChannelException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLPeerUnverifiedException
import retrofit2.Response

abstract class BaseRepository : EndpointOnlineCheck.EndpointOnlineCheckListener {
    /**
     * Created on the first checkEndpoints call and reused for every later check.
     */
    var online: EndpointOnlineCheck? = null

    interface APIResponse<T> {
        fun onResponse(response: ResponseWrapper<T>): Unit?
    }

    fun checkEndpoints(t: Throwable) {
        if (online == null) {
            online = EndpointOnlineCheck(this)
        }
        online?.check(t)
    }

    /**
     * Maps server-side codes to dialog text; 504 reuses the 502 string, and any other code yields
     * an empty string, so a dialog built from it shows no message.
     */
    fun getErrorMessage(code: Int): String {
        return when (code) {
            500 -> MyApplication.get().resources.getString(R.string.code_500)
            502 -> MyApplication.get().resources.getString(R.string.code_502)
            503 -> MyApplication.get().resources.getString(R.string.code_503)
            504 -> MyApplication.get().resources.getString(R.string.code_502)
            410 -> MyApplication.get().resources.getString(R.string.code_410)
            else -> ""
        }
    }

    /**
     * Every listed 4xx code gets the same generic message; 409 and unlisted codes both become
     * UnknownError, while the five codes handled by getErrorMessage become Code5xxError with their
     * specific text.
     */
    fun <T> getError(response: Response<T>): RequestError {
        val error = when (response.code()) {
            400 -> BadRequestError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
            401 -> UnauthorizedError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
            403 -> ForbiddenError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
            404 -> NotFoundError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
            409 -> UnknownError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
            422 -> RequestRejectedError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
            500, 502, 503, 504, 410 -> Code5xxError(getErrorMessage(response.code()), response.code())
            else -> UnknownError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))
        }
        // The code is stored on every error type, so callers can branch on it without checking the
        // subclass.
        error.code = response.code()
        return error
    }

    /**
     * The cast only adapts the type for APIUtil; a null location passes through unchanged, and a
     * found one loses its leading slash.
     */
    fun getJobLocation(response: Response<*>): String? {
        @Suppress("UNCHECKED_CAST")
        val job = APIUtil.getJobLocation(response as Response<Any>)
        return job?.let { stripLeadingSlash(it) }
    }

    /**
     * Removes at most one slash, so "/jobs/42" becomes "jobs/42" and "//x" becomes "/x".
     */
    fun stripLeadingSlash(job: String): String {
        var job = job
        if (job.startsWith("/")) {
            job = job.substring(1, job.length)
        }
        return job
    }

    /**
     * Returns false for timeouts, TLS failures and socket-level errors, and true for everything
     * else. Because && binds tighter than ||, ConnectException is excluded only from the
     * SocketException test. ConnectException and UnknownHostException therefore return true, the
     * same two types that getError(Throwable) reports as NoNetworkError.
     */
    fun isApiReachable(t: Throwable): Boolean {
        return if (t is SocketTimeoutException ||
            t is SSLPeerUnverifiedException ||
            t is BindException ||
            t is ClosedChannelException ||
            t is InterruptedIOException ||
            t is NoRouteToHostException ||
            t is PortUnreachableException ||
            t is ProtocolException ||
            t is SocketException && (t !is ConnectException) ||
            t is SSLException ||
            t is UnknownServiceException
        ) {
            false
        } else {
            true
        }
    }

    /**
     * Tries the market URI first; if no app can handle it, opens the web store page from the
     * current top activity, and nothing opens when that reference is empty.
     */
    private fun openAppInStore(activity: Activity, v: View?) {
        val appPackageName = activity.packageName
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.market_details, appPackageName))
                )
            )
        } catch (e: ActivityNotFoundException) {
            val ref = MyApplication.topActivity
            val currentActivity = ref?.get() as Activity?
            currentActivity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.google_play_details, appPackageName))
                )
            )
        }
    }

    /**
     * Same store flow as openAppInStore, used by the WireGuard dialog.
     */
    private fun openAppInStoreFromWireGuard(activity: Activity, v: View?) {
        val appPackageName = activity.packageName
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.market_details, appPackageName))
                )
            )
        } catch (e: ActivityNotFoundException) {
            val ref = MyApplication.topActivity
            val currentActivity = ref?.get() as Activity?
            currentActivity?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.google_play_details, appPackageName))
                )
            )
        }
    }

    /**
     * Shows the retry dialog for a server code; every code except 410 gets a button that runs the
     * listener and then closes the dialog, with a countdown on that button.
     */
    fun showAlertWithCountDown(code: Int, listener: View.OnClickListener?) {
        val ref = MyApplication.topActivity
        val activity = ref?.get() as Activity?
        if (activity == null) {
            return
        }
        val message = getErrorMessage(code)
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_retry, null)
        builder.setView(view)

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)!!
        val retryBtn = view.findViewById<Button>(R.id.btnRetry)!!

        tvMessage.text = message

        // Returns before the countdown starts. If the store check fails, the dialog still opens
        // with the message but leaves the button without a click handler.
        if (code == 410) {
            // Parsed as !isNoPlayStore || (isTVBuild && !isAmazon), so the update button is wired
            // when a Play Store exists or on a non-Amazon TV build.
            if (!BuildUtil.isNoPlayStore || BuildUtil.isTVBuild && !BuildUtil.isAmazon) {
                // Not cancelable here, so the update button is the way onward.
                builder.setCancelable(false)
                retryBtn.setText(R.string.update)
                retryBtn.isEnabled = true
                retryBtn.setOnClickListener { openAppInStore(activity, it) }
            }
            builder.create().show()
            return
        }

        val alertDialog = builder.create()
        // The caller's listener runs before the dialog is dismissed.
        retryBtn.setOnClickListener {
            listener?.onClick(it)
            alertDialog.dismiss()
        }
        alertDialog.show()

        // Ten second countdown shown on the retry button
        object : CountDownTimer(10 * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left, e.g. 7400 ms gives 7400 / 1000 = 7 and the text "00:07".
                retryBtn.text = "00:0" + millisUntilFinished / 1000
            }

            // Restores the retry label and enables the button when the countdown ends.
            override fun onFinish() {
                retryBtn.setText(R.string.retry)
                retryBtn.isEnabled = true
            }
        }.start()
    }

    /**
     * Update prompt for WireGuard that, unlike the 410 case above, can be cancelled, and it has no
     * countdown.
     */
    fun showWireGuardGoneAlert() {
        val ref = MyApplication.topActivity
        val activity = ref?.get() as Activity?
        if (activity == null) {
            return
        }
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val view = inflater.inflate(R.layout.dialog_retry, null)
        builder.setView(view)

        val tvMessage = view.findViewById<TextView>(R.id.tvMessage)!!
        val retryBtn = view.findViewById<Button>(R.id.btnRetry)!!
        tvMessage.text = activity.getString(R.string.WireGuard_code_410)

        builder.setCancelable(true)
        retryBtn.setText(R.string.update)
        retryBtn.isEnabled = true
        retryBtn.setOnClickListener { openAppInStoreFromWireGuard(activity, it) }
        builder.create().show()
    }

    fun getError(
        t: Throwable,
        errorMessage: String?
    ): RequestError {
        // Only these two types count as having no network; any other throwable becomes an
        // UnknownError carrying the caller's message, which may be null.
        if (t is UnknownHostException || t is ConnectException) {
            return NoNetworkError(MyApplication.get().getString(R.string.NoInternetConnectionWarning_Text))
        }
        return UnknownError(errorMessage)
    }
}
