package com.android.vpn.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import com.android.vpn.R
import com.android.vpn.databinding.ActivityInappMessageBinding
import com.android.vpn.models.responses.Content
import com.android.vpn.models.responses.InAppPayload
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.utils.BuildUtil
import com.android.vpn.utils.DataUtil
import com.android.vpn.views.AppButton
import com.android.vpn.views.AppTextView
import com.android.vpn.views.showCustomToast
import com.squareup.picasso.Picasso

/**
 * Shows a "buyInApp" message: a background image and a column of texts and buttons built from
 * the payload's content items, in their order. GeneralMessageActivity inflates the in-app layout
 * for this class and calls initViews and parseBody.
 */
open class InAppMessageActivity : GeneralMessageActivity() {

    override fun initViews() {
        val binding = binding as? ActivityInappMessageBinding ?: return
        binding.closeButton.setOnClickListener { finish() }
        binding.deleteButton.visibility = if (message?.canDelete == true) View.VISIBLE else View.GONE
        binding.deleteButton.setOnClickListener { deleteMessage() }
    }

    /**
     * Items of an unknown type are skipped. A message without an in-app payload shows an empty
     * column.
     */
    override fun parseBody() {
        val binding = binding as? ActivityInappMessageBinding ?: return
        val payload = message?.inAppPayload
        loadBackground(binding.imageView, payload?.bgPath)
        binding.container.removeAllViews()
        payload?.content?.forEach { content ->
            val view = when (content.type) {
                "text" -> createText(content)
                "urlButton" -> createButton(content, content.content) { openUrl(content.url) }
                "buyButton" -> createBuyButton(content, payload)
                else -> null
            }
            if (view != null) {
                binding.container.addView(view)
            }
        }
    }

    /**
     * Builds without the Play Store cannot buy in the app, so there the button becomes the
     * payload's fallback link when it has one. Otherwise it opens the app's upgrade screen.
     */
    private fun createBuyButton(content: Content, payload: InAppPayload): View {
        val fallbackUrl = payload.fallbackUrl
        return if (BuildUtil.isNoPlayStore && !fallbackUrl.isNullOrBlank()) {
            createButton(content, payload.fallbackButton ?: content.content) { openUrl(fallbackUrl) }
        } else {
            createButton(content, content.content) { SecondUpgradeActivity.openUpgrade(this, true) }
        }
    }

    private fun createText(content: Content): View {
        return AppTextView(this).apply {
            text = HtmlCompat.fromHtml(content.content ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
            gravity = Gravity.CENTER_HORIZONTAL
            parseColor(content.color)?.let { setTextColor(it) }
            content.textSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
            if (isBold(content.weight)) {
                setTypeface(typeface, Typeface.BOLD)
            }
            layoutParams = itemLayoutParams()
        }
    }

    private fun createButton(content: Content, label: String?, onClick: () -> Unit): View {
        return AppButton(this).apply {
            text = label ?: ""
            parseColor(content.color)?.let { setTextColor(it) }
            parseColor(content.bgColor)?.let {
                ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(it))
            }
            content.textSize?.let { setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
            setOnClickListener { onClick() }
            layoutParams = itemLayoutParams()
        }
    }

    private fun itemLayoutParams(): LinearLayout.LayoutParams {
        val margin = resources.getDimensionPixelSize(R.dimen.default_small_padding)
        return LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(margin, margin, margin, margin) }
    }

    private fun openUrl(url: String?) {
        if (url.isNullOrBlank()) return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            showCustomToast(R.string.activity_no_resolution_browser, Toast.LENGTH_LONG)
        }
    }

    /**
     * A path without a scheme is taken relative to the API base URL. The image view is hidden
     * when there is no path or the image loader is not available.
     */
    private fun loadBackground(imageView: ImageView, path: String?) {
        if (path.isNullOrBlank()) {
            imageView.visibility = View.GONE
            return
        }
        val url = if (Uri.parse(path).scheme == null) {
            DataUtil.getBaseUrl().trimEnd('/') + "/" + path.trimStart('/')
        } else {
            path
        }
        try {
            Picasso.get().load(url).into(imageView)
            imageView.visibility = View.VISIBLE
        } catch (e: Exception) {
            imageView.visibility = View.GONE
        }
    }

    companion object {

        /**
         * Opens the message screen, growing it out of anchor (the tab bar's placeholder image).
         */
        fun present(anchor: View, activity: TabBarActivity, message: MessageResponse) {
            val intent = Intent(activity, InAppMessageActivity::class.java)
            intent.putExtra("MESSAGE", message)
            val options = ActivityOptionsCompat.makeScaleUpAnimation(
                anchor, 0, 0, anchor.width, anchor.height
            )
            activity.startActivity(intent, options.toBundle())
        }

        /**
         * Colours come as "#RRGGBB" or "#AARRGGBB", with or without the "#". Anything else gives
         * null, and the view keeps its default colour.
         */
        private fun parseColor(value: String?): Int? {
            if (value.isNullOrBlank()) return null
            return try {
                Color.parseColor(if (value.startsWith("#")) value else "#$value")
            } catch (e: IllegalArgumentException) {
                null
            }
        }

        /**
         * "bold" or a numeric weight of 600 and above.
         */
        private fun isBold(weight: String?): Boolean {
            if (weight == null) return false
            return weight.equals("bold", true) || (weight.toIntOrNull() ?: 0) >= 600
        }
    }
}
