/*
 * Polls the status of a server-side job after a delay and delivers the parsed JobStatusWrapper, or
 * an error, to one listener. checkJobStatus stores the job id, delay and listener in fields so
 * that a later retry can rerun the same check: onOnlineChecked and the 5xx countdown alert both
 * rely on them. The loading flag blocks overlapping checks, so every retry path clears it before
 * calling checkJobStatus again. A 202 response is polled again every 10 seconds, up to five times,
 * and a finished job is deleted on the server before its body is parsed.
 */
package com.android.vpn.repositories

import android.view.View
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.BadRequestError
import com.android.vpn.errors.Code5xxError
import com.android.vpn.errors.InternalError
import com.android.vpn.errors.NotFoundError
import com.android.vpn.errors.RequestError
import com.android.vpn.errors.RequestRejectedError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.JobStatusWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppScope
import com.android.vpn.viewmodels.BaseViewModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JobRepository : BaseRepository() {
    /**
     * Counts consecutive 202 re-polls. Any final outcome (result, error or failure) resets it to
     * 0.
     */
    var retryCount: Int = 0
    private var loading: Boolean = false
    /**
     * These three fields hold the arguments of the last accepted checkJobStatus call and stay null
     * until the first one; the retry paths dereference them with !!.
     */
    var jobId: String? = null
    var delayMillis: Long? = null
    var listener: APIResponse<JobStatusWrapper>? = null

    /**
     * Clears the guard first, or checkJobStatus would return at once. After a 202 retry the stored
     * delay is 10000, so the rerun waits 10 s rather than the first delay.
     */
    override fun onOnlineChecked() {
        loading = false
        checkJobStatus(jobId!!, delayMillis!!, listener)
    }

    override fun reachedEndOfList(error: String) {
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        loading = false
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun isLoading(): Boolean {
        return loading
    }

    /**
     * Clears loading before the alert so that the retry started from the countdown is not dropped
     * by the guard. A null code is passed as 0.
     */
    private fun showErrorWithRetry(error: RequestError) {
        loading = false
        showAlertWithCountDown(error.code ?: 0) {
            retryJobCheck(this, it)
        }
    }

    /**
     * Fire-and-forget. Both callbacks are empty, so the outcome of the delete is ignored.
     */
    fun deleteJob(job: String) {
        RetrofitServiceFactory.instance().get().deleteJob(job).enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
            }
        })
    }

    fun checkJobStatus(job: String, timeToWait: Long, listener: APIResponse<JobStatusWrapper>?) {

        // A call made while a check is pending is dropped before its arguments are stored, so the
        // earlier listener still gets the result.
        if (loading) return
        loading = true

        this.jobId = job
        this.delayMillis = timeToWait
        this.listener = listener

        // The wait happens in an IO coroutine of the app scope. The request itself is then
        // enqueued asynchronously, so checkJobStatus returns before any result.
        AppScope.get().launch(Dispatchers.IO) {

            delay(timeToWait)

            RetrofitServiceFactory.instance().get().checkJobStatus(job).enqueue(object : Callback<Any> {

                override fun onResponse(call: Call<Any>, response: Response<Any>) {

                    // Set on any HTTP response, whatever its status code.
                    BaseViewModel.apiSuccess.value = true

                    // Trace: when retryCount runs from 0 to 4, five re-polls happen, each 10 s
                    // apart. A sixth 202 sees retryCount 5, skips the 200/201 branch and ends in
                    // the final else as an InternalError with code 202. The increment follows the
                    // call, which is harmless because checkJobStatus only launches a coroutine.
                    if (202 == response.code() && retryCount < 5) {
                        setLoading(false)
                        checkJobStatus(job, 10000L, listener = listener)
                        retryCount++

                    } else if ((201 == response.code() || 200 == response.code()) && response.body() != null) {
                        // The job is deleted before parsing, so it is removed even if the body
                        // then fails to parse.
                        deleteJob(job)

                        try {
                            // The body is an untyped Any, so it is serialised back to JSON and
                            // parsed as JobStatusWrapper. A parse failure is reported to the
                            // listener as an internal error.
                            val jsonString = Gson().toJson(response.body())
                            val json = JSONObject(jsonString)
                            val jobStatusWrapper = Gson().fromJson(json.toString(), JobStatusWrapper::class.java)
                            listener?.onResponse(ResponseWrapper(jobStatusWrapper, null))
                        } catch (e: Exception) {
                            listener?.onResponse(ResponseWrapper(null, InternalError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError), response.code())))
                        }
                        retryCount = 0
                        setLoading(false)
                    } else {

                        // Successful codes that reach here are a 202 after the retries or a
                        // 200/201 with a null body, and both become an InternalError with code
                        // 202.
                        val error = if (!response.isSuccessful) {

                            if (response.code() == 409) {
                                // For a 409, the JSON "message" field of the error body becomes a
                                // BadRequestError. A missing or non-JSON body falls back to
                                // getError.
                                try {
                                    val message = response.errorBody()!!.string().let {
                                        JSONObject(it).getString("message")
                                    }
                                    BadRequestError(message, response.code())
                                } catch (exception: Exception) {
                                    getError(response)
                                }
                            } else getError(response)
                        } else {
                            InternalError(MyApplication.get().getString(R.string.Message_CreateUserInternalServerError), 202)
                        }

                        // 5xx errors go to the retry alert. All other errors reach the listener
                        // after handleError.
                        if (error is Code5xxError) {
                            showErrorWithRetry(error)
                        } else listener?.let { res -> res.onResponse(ResponseWrapper(null, handleError(error))) }
                        retryCount = 0
                        setLoading(false)
                    }
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    retryCount = 0
                    listener?.onResponse(ResponseWrapper(null, getError(t, MyApplication.get().getString(R.string.Message_CreateUserInternalServerError))))
                    setLoading(false)
                }
            })
        }
    }

    /**
     * Replaces the text of rejected, not-found and internal errors with the generic message,
     * mutating and returning the same instance. Every other error type is returned untouched.
     */
    fun handleError(error: RequestError): RequestError {
        return when (error) {
            is RequestRejectedError, is NotFoundError, is InternalError -> {
                error.error = MyApplication.get().getString(R.string.Message_CreateUserInternalServerError)
                error
            }
            else -> error
        }
    }

    companion object {

        var repo: JobRepository? = null
        fun instance(): JobRepository {
            if (repo == null) repo = JobRepository()
            return repo!!
        }

        /**
         * The block runs whether or not v is null, because let is called without a safe call. It
         * needs an earlier checkJobStatus, or the !! on jobId and delayMillis throws.
         */
        private fun retryJobCheck(repo: JobRepository, v: View?) {
            v.let {
                repo.checkJobStatus(repo.jobId!!, repo.delayMillis!!, repo.listener)
            }
        }

        /**
         * Three seconds, in the same millisecond unit as checkJobStatus's timeToWait.
         */
        const val INITIAL_CHECK_STATUS_DELAY_MILLIS = 3000L
    }
}
