/*
 * Loads the in-app subscription through CheckoutRepository and publishes it, with any error, on
 * shared LiveData. A call while a request is in flight returns at once. The callback hops to the
 * main dispatcher, stores fresh data both in checkoutData and in AppState, or falls back to the
 * subscription AppState already holds. Any error is then routed to the first matching
 * BaseViewModel channel.
 */
package com.android.vpn.viewmodels

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.android.vpn.AppState
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.wrappers.InAppSubscription
import com.android.vpn.repositories.BaseRepository
import com.android.vpn.repositories.CheckoutRepository
import com.android.vpn.utils.AppScope

class CheckoutViewModel : BaseViewModel() {

    /**
     * Guard against overlapping requests; it is cleared only inside the response callback.
     */
    var isLoading = false

    companion object {
        /**
         * Lives in the companion, so every CheckoutViewModel instance and its observers share the
         * last loaded subscription.
         */
        var checkoutData = MutableLiveData<InAppSubscription>()
    }

    fun getCheckoutData() {
        if (isLoading) {
            return
        }
        isLoading = true
        CheckoutRepository.instance().getCheckoutData(object : BaseRepository.APIResponse<InAppSubscription?> {
            override fun onResponse(responseWrapper: ResponseWrapper<InAppSubscription?>) {
                // LiveData.value may only be set on the main thread, and the callback thread is
                // not controlled here.
                AppScope.get().launch(Dispatchers.Main) {
                    isLoading = false
                    if (responseWrapper.data != null) {
                        checkoutData.value = responseWrapper.data
                        AppState.saveSubscription(responseWrapper.data!!)
                    } else {
                        // A missing payload falls back to the cached subscription, so observers
                        // still receive a value.
                        checkoutData.value = AppState.getSubscription()
                    }
                    // Runs even when data arrived. The branches are tried in order, and anything
                    // not forbidden, API or network goes to unknownError.
                    responseWrapper.error?.let { error ->
                        when {
                            forbiddenError(error) -> {
                                forbiddenError.value = true
                            }
                            apiError(error) -> {
                                apiError.value = true
                            }
                            noNetworkError(error) -> {
                                noNetworkError.value = true
                            }
                            else -> {
                                unknownError.value = error
                            }
                        }
                    }
                }
            }
        })
    }

}
