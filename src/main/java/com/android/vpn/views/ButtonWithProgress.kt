/*
 * Wraps a button with a progress bar on top of it. While the progress bar is showing, clicks are
 * ignored; hideProgress makes the button clickable. The button font is loaded from app assets when
 * the view is built.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.android.vpn.databinding.ViewButtonWithProgressBinding

class ButtonWithProgress @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var binding: ViewButtonWithProgressBinding? = null
    private var onClickAction: OnClickListener? = null

    init {
        binding = ViewButtonWithProgressBinding.inflate(LayoutInflater.from(context), this, true)
        setupButton()
    }

    fun setupButton() {
        binding!!.button.typeface =
            Typeface.createFromAsset(context.assets, "fonts/OpenSans-Semibold.ttf")
        binding!!.button.setOnClickListener {
            // The click action runs only when the progress bar is GONE, so taps during progress do
            // nothing.
            if (binding!!.progressBar.visibility == GONE) onClickAction?.onClick(
                binding!!.button
            )
        }
    }

    fun hideProgress() {
        binding!!.progressBar.visibility = GONE
    }

    fun setOnClickAction(onClickListener: OnClickListener) {
        onClickAction = onClickListener
    }

    fun setText(price: String?) {
        binding!!.button.text = price
    }
}
