/*
 * Fetches search suggestions for a piece of text through the StartpageRepository singleton and
 * publishes each response's data in suggestions for observers. Nothing links a response to the
 * text that asked for it, so a later call's result simply replaces an earlier one.
 */
package com.android.vpn.viewmodels

import com.android.vpn.models.ResponseWrapper
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.StartpageRepository

class StartpageViewModel : BaseViewModel() {
    val suggestions: VolatileLiveData<List<String>> = VolatileLiveData()

    fun getSuggestions(text: String) {
        StartpageRepository.instance().getSuggestions(
            text,
            object : BaseRepository.APIResponse<List<String>> {
                override fun onResponse(responseWrapper: ResponseWrapper<List<String>>) {
                    suggestions.setValue(responseWrapper.data)
                }
            })
    }
}
