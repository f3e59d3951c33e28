package com.android.vpn.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.core.text.HtmlCompat

/**
 * An AppTextView whose text can hold simple HTML markup (<b>, <i>, <br>, <a href> ...) and
 * clickable phrases.
 */
open class HTMLTextView : AppTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Renders the current text as HTML, so it must be called after the text is set. Styling that
     * the text already carried as spans is replaced by what the markup says.
     */
    fun setHTML() {
        text = HtmlCompat.fromHtml(text.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Makes the first occurrence of each phrase in the current text clickable. The text must be
     * set first; a phrase that does not occur is skipped. The other styling of the text is kept,
     * and a link movement method is installed so the spans receive taps.
     */
    fun makeLinks(vararg links: Pair<String, View.OnClickListener>) {
        val spannable = SpannableString(text)
        val plain = spannable.toString()
        for ((phrase, listener) in links) {
            val start = plain.indexOf(phrase)
            if (phrase.isEmpty() || start < 0) continue
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener.onClick(widget)
                }
            }, start, start + phrase.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (movementMethod !is LinkMovementMethod) {
            movementMethod = LinkMovementMethod.getInstance()
        }
        setText(spannable, BufferType.SPANNABLE)
    }
}
