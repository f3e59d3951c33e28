/*
 * Shows one walkthrough page: an icon, a title and a description, all passed as resource ids in
 * the fragment arguments. The centerImage flag decides which of two image views is visible in
 * onViewCreated and which one gets the icon in onResume. In the centered variant, the title and
 * description are also drawn in white. Because content is applied in onResume, it is set again
 * each time the page resumes.
 */
package com.android.vpn.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.android.vpn.databinding.FragmentWalkthroughBinding

class WalkthroughFragment : BaseFragment<FragmentWalkthroughBinding>(){
    /**
     * Set by newInstance and also stored in arguments, so it is read back in onCreateView when
     * the system recreates the fragment.
     */
    private var centerImage = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A stored argument wins; the field's current value is only the fallback when there are no
        // arguments or the key is missing.
        centerImage = arguments?.getBoolean("CENTER_IMAGE", centerImage) ?: centerImage
        binding = FragmentWalkthroughBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()

        if(centerImage) {
            // The key "ICON RESOURCE" must match newInstance exactly, space included. Without
            // arguments the id falls back to 0.
            binding?.wideIconTextView?.setImageResource(arguments?.getInt("ICON RESOURCE") ?: 0)
            binding?.titleTextView?.setTextColor(Color.WHITE)
            binding?.descriptionTextView?.setTextColor(Color.WHITE)
        } else {
            binding?.iconTextView?.setImageResource(arguments?.getInt("ICON RESOURCE") ?: 0)
        }

        // setText with an Int treats the value as a string resource id.
        binding?.titleTextView?.setText(arguments?.getInt("TITLE_RESOURCE") ?: 0)
        binding?.descriptionTextView?.setText(arguments?.getInt("DESCRIPTION_RESOURCE") ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated runs after onCreateView, so centerImage has already been read back from
        // the arguments here.
        if(centerImage) {
            binding?.wideIconTextView?.visibility = View.VISIBLE
            binding?.iconTextView?.visibility = View.GONE
        } else {
            binding?.iconTextView?.visibility = View.VISIBLE
            binding?.wideIconTextView?.visibility = View.GONE
        }
    }

    companion object {
        fun newInstance(@DrawableRes iconResId: Int,
                        @StringRes titleResId: Int,
                        @StringRes descriptionResId: Int,
                        centerImg: Boolean
                        ): WalkthroughFragment {
            val bundle = Bundle()
            bundle.putInt("ICON RESOURCE", iconResId)
            bundle.putInt("TITLE_RESOURCE", titleResId)
            bundle.putInt("DESCRIPTION_RESOURCE", descriptionResId)
            bundle.putBoolean("CENTER_IMAGE", centerImg)

            val fragment = WalkthroughFragment()
            fragment.centerImage  = centerImg
            fragment.arguments = bundle

            return fragment
        }
    }
}
