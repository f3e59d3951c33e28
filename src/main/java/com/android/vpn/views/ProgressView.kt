/*
 * Inflates a progress overlay into this RelativeLayout. Its hide button sets the whole view GONE,
 * which removes it from layout until someone makes it visible again.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.android.vpn.databinding.ViewProgressBinding

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var binding: ViewProgressBinding

    init {
        binding = ViewProgressBinding.inflate(LayoutInflater.from(context), this, true)
        binding.hideButton.setOnClickListener { visibility = View.GONE }
    }
}
