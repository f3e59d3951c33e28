/*
 * A collapsible FAQ row: bindFaq fills the question and answer text and installs a focus listener
 * on the question row that expands and highlights the item while the row holds focus, then
 * collapses it when focus leaves.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.databinding.FaqItemViewBinding
import com.android.vpn.models.responses.FaqResponse

class FaqItemView: LinearLayout {
    lateinit var binding: FaqItemViewBinding

    constructor(context: Context, faq: FaqResponse): super(context) {
        binding = FaqItemViewBinding.inflate(LayoutInflater.from(context), this, true)
        bindFaq(faq)
    }

    /**
     * This constructor inflates the layout but never calls bindFaq, so the texts and the focus
     * listener stay unset until bindFaq is called.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        binding = FaqItemViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun bindFaq(faq: FaqResponse) {
        binding.questionText.text = faq.question
        binding.answerText.text = faq.answer

        // Each bindFaq call replaces the previous listener; until the first focus change, the
        // answer keeps whatever visibility the layout gives it.
        binding.questionLayout.setOnFocusChangeListener { _, hasFocus ->
            if(hasFocus) {
                binding.questionText.apply {
                    typeface = Typeface.createFromAsset(
                        context.assets,
                        "fonts/OpenSans-Semibold.ttf"
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                }
                binding.questionLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.selector_button_blue
                    )
                )
                binding.answerLayout.visibility = View.VISIBLE
                // The arrow glyph is swapped between two icon-font characters to match the
                // expanded or collapsed state.
                binding.arrow.text = "\ue903"
            } else {
                binding.questionText.apply {
                    typeface = Typeface.createFromAsset(
                        context.assets,
                        "fonts/OpenSans-Regular.ttf"
                    )
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                }
                // Losing focus restores the regular font, the 16 sp size and a fixed background
                // color, reversing each change made on focus.
                binding.questionLayout.setBackgroundColor(Color.parseColor("#0B3754"))
                binding.answerLayout.visibility = View.GONE
                binding.arrow.text = "\ue901"
            }
        }
    }
}
