/*
 * Shows FAQ entries from a view model as a vertical list of item views. The view model is created
 * in onCreate, and observation starts in onViewCreated against the view's lifecycle. Each emitted
 * list adds one FaqItemView per entry to the container, and a null or empty list shows the
 * preloading view.
 */
package com.android.vpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.databinding.FragmentFaqBinding
import com.android.vpn.models.responses.FaqResponse
import com.android.vpn.viewmodels.FaqViewModel
import com.android.vpn.views.FaqItemView

class FaqFragment : BaseFragment<FragmentFaqBinding>() {
    /**
     * Assigned in onCreate; if it were still null, observeFaq would silently observe nothing.
     */
    var viewModel: FaqViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(FaqViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFaqBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeFaq()
    }

    fun observeFaq() {
        viewModel?.faq
                ?.observe(viewLifecycleOwner) { response -> populateFaqItems(this, response) }
    }

    companion object {
        private fun populateFaqItems(fragment: FaqFragment,
                                     faqResponses: List<FaqResponse>?) {
            // Items are appended without clearing the container, and a non-empty list does not
            // change the preloading view's visibility here.
            if (faqResponses != null && faqResponses.isNotEmpty()) {
                for (faqResponse in faqResponses) {
                    val faqItemView = FaqItemView(fragment.requireContext(), faqResponse)
                    fragment.binding?.container?.addView(faqItemView)
                }
            } else {
                fragment.binding?.preloading?.visibility = View.VISIBLE
            }
        }
    }
}
