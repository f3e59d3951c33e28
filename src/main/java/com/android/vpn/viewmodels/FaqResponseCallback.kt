package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData

import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.responses.FaqResponse
import com.android.vpn.repositories.BaseRepository

/**
 * [BaseRepository.APIResponse] callback to be used to get FAQ updates.
 * It converts from the [ResponseWrapper] to the LiveData supported model expected by the UI.
 */
class FaqResponseCallback(val data: MutableLiveData<List<FaqResponse>>)
    : BaseRepository.APIResponse<List<FaqResponse>> {

    override fun onResponse(responseWrapper: ResponseWrapper<List<FaqResponse>>) {
        if (responseWrapper.data != null) {
            // Assigns value directly, so onResponse must be called on the main thread.
            data.value = responseWrapper.data
        } else {
            // A response without data replaces any earlier list with null.
            data.value = null
        }
    }

}
