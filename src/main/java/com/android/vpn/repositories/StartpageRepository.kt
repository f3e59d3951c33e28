package com.android.vpn.repositories

import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.retrofit.RetrofitServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fetches search suggestions for the Startpage search field.
 */
class StartpageRepository : BaseRepository() {

    companion object {
        private var sharedInstance: StartpageRepository? = null

        /**
         * The search segment, the same one the search link in StartpageSpinnerAdapter uses.
         */
        private const val SEGMENT = "startpage.examplevpn"
        private const val PARTNER = "examplevpn"

        /**
         * OpenSearch suggestions: a JSON array of the query and then the list of suggestions.
         */
        private const val FORMAT = "opensearch"

        fun instance(): StartpageRepository {
            if (sharedInstance == null) {
                sharedInstance = StartpageRepository()
            }
            return sharedInstance!!
        }
    }

    /**
     * Every call sends its own request, and each answer reaches the listener on the main thread.
     * A failed request gives an empty list with the error.
     */
    fun getSuggestions(text: String, listener: APIResponse<List<String>>) {
        RetrofitServiceFactory.instance().get()
            .getSuggestions(text, SEGMENT, PARTNER, FORMAT)
            .enqueue(object : Callback<List<Any>> {
                override fun onFailure(call: Call<List<Any>>, t: Throwable) {
                    listener.onResponse(ResponseWrapper(emptyList(), getError(t,
                        MyApplication.get().getString(R.string.Message_TryAgainLater))))
                }

                override fun onResponse(call: Call<List<Any>>, response: Response<List<Any>>) {
                    if (response.isSuccessful) {
                        listener.onResponse(ResponseWrapper(parseSuggestions(response.body()), null))
                    } else {
                        listener.onResponse(ResponseWrapper(emptyList(), getError(response)))
                    }
                }
            })
    }

    /**
     * ["vpn", ["vpn app", "vpn free"]] gives ["vpn app", "vpn free"]. A plain list of strings is
     * taken as it is.
     */
    private fun parseSuggestions(body: List<Any>?): List<String> {
        if (body.isNullOrEmpty()) return emptyList()
        val list = body.getOrNull(1) as? List<*>
        return list?.mapNotNull { it?.toString() }
            ?: body.filterIsInstance<String>()
    }

    /**
     * getSuggestions starts no endpoint check, so there is nothing to resume or report.
     */
    override fun onOnlineChecked() {}
    override fun reachedEndOfList(error: String) {}
}
