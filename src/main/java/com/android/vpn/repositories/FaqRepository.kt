package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.RequestError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.FaqResponse
import com.android.vpn.retrofit.RetrofitServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The `FaqRepository` class is responsible for fetching the Frequently Asked Questions (FAQ)
 * from the API. It handles API calls and returns a list of FAQ items.
 */
class FaqRepository : BaseRepository() {
    /**
     * While true, further getFaq calls return at once and their listeners are never called.
     */
    private var isLoading: Boolean = false

    companion object {
        /**
         * The shared instance of the `FaqRepository`.
         */
        private var sharedInstance: FaqRepository? = null

        /**
         * Returns the shared instance of the `FaqRepository`.
         *
         * @return The shared instance.
         */
        fun instance(): FaqRepository {
            if (sharedInstance == null) {
                sharedInstance = FaqRepository()
            }

            return sharedInstance!!
        }
    }

    /**
     * Fetches the FAQ from the API.
     *
     * @param listener The listener to receive the API response.
     */
    fun getFaq(
        listener: BaseRepository.APIResponse<List<FaqResponse>>
    ) {
        if (isLoading) return
        isLoading = true

        // The FAQ uses its own base URL and sends the current locale's language.
        RetrofitServiceFactory.instance().getAndroidTV("https://vpnservice.example")
            ?.getFaq(AppState.getLocale().language)?.enqueue(object : Callback<List<FaqResponse>?> {
                override fun onFailure(call: Call<List<FaqResponse>?>, t: Throwable) {
                    // Every failure is reported directly, with no reachability check, endpoint
                    // check or retry.
                    listener.onResponse(ResponseWrapper(null, getError(t, MyApplication.get().getString(R.string.Message_CreateUserUnableToProcessError))))
                    isLoading = false
                }

                override fun onResponse(call: Call<List<FaqResponse>?>, response: Response<List<FaqResponse>?>) {
                    if (response.isSuccessful) {
                        // A successful response without a body is passed on as a null result.
                        listener.onResponse(ResponseWrapper(response.body(), null))
                    } else {
                        val error: RequestError = getError(response)
                        listener.onResponse(ResponseWrapper(null, error))
                    }

                    isLoading = false
                }
            })
    }

    /**
     * getFaq never starts an endpoint check, so there is nothing to resume or report here.
     */
    override fun onOnlineChecked() {}
    override fun reachedEndOfList(error: String) {}
}
