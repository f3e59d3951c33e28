package com.android.vpn.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.vpn.models.responses.FaqResponse
import com.android.vpn.repositories.FaqRepository

/**
 * Loads the FAQ once, when the view model is created. faq then holds the list, or null when the
 * request failed.
 */
class FaqViewModel : ViewModel() {

    private val faqData = MutableLiveData<List<FaqResponse>>()

    val faq: LiveData<List<FaqResponse>>
        get() = faqData

    init {
        FaqRepository.instance().getFaq(FaqResponseCallback(faqData))
    }
}
