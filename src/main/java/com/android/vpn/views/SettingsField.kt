/*
 * A RelativeLayout that inflates its own title, description and icon views through view binding
 * and fills them from XML attributes. Construction inflates the layout and then applies
 * attributes. The setters let code change text, colours, icon and typeface afterwards.
 */
package com.android.vpn.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.android.vpn.R
import com.android.vpn.databinding.ViewSettingsFieldBinding

import kotlin.jvm.JvmOverloads

class SettingsField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(
    context,
    attrs,
    defStyleAttr
) {

    var binding: ViewSettingsFieldBinding

    private fun setDescriptionTextColor(colorHex: String?) {
        binding.settingsFieldDescription.setTextColor(Color.parseColor(colorHex))
    }

    private fun setTitleTextColor(colorHex: String?) {
        binding.settingsFieldTitle.setTextColor(Color.parseColor(colorHex))
    }

    /**
     * The layout is inflated and attached to this view before `applyAttributes` runs, because that
     * method writes through `binding`.
     */
    init {
        binding = ViewSettingsFieldBinding.inflate(LayoutInflater.from(context), this, true)

        applyAttributes(context, attrs)
    }

    @SuppressLint("Recycle")
    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        // Without XML attributes, title and description keep the layout's own values, but
        // `initViewStub` is still called.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.SettingsField, 0, 0)
                .apply {
                    setTitle(getString(R.styleable.SettingsField_titleText))
                    setDescription(getString(R.styleable.SettingsField_descriptionText))

                    // Colours are optional and are passed to Color.parseColor, so a value such as
                    // "#FF0000" works, while an unparseable string throws IllegalArgumentException
                    // during construction.
                    if (getString(R.styleable.SettingsField_titleColor) != null) {
                        setTitleTextColor(getString(R.styleable.SettingsField_titleColor))
                    }
                    if (getString(R.styleable.SettingsField_descriptionColor) != null) {
                        setDescriptionTextColor(getString(R.styleable.SettingsField_descriptionColor))
                    }
                }.recycle()

        }
        initViewStub()

    }

    open fun initViewStub() {


    }

    /**
     * Does nothing if the title's layout params are not RelativeLayout params; otherwise it adds
     * the vertical-centre rule to the existing params.
     */
    fun centerTitleVertically() {
        val titleLayoutParams =
            binding.settingsFieldTitle.layoutParams as? LayoutParams ?: return

        titleLayoutParams.addRule(CENTER_VERTICAL)
    }

    fun setDescription(description: String?) {
        binding.settingsFieldDescription.text = description
    }

    fun setDescriptionFontAwesome() {
        binding.settingsFieldDescription.typeface = Typeface.createFromAsset(
            resources.assets,
            "fonts/FontAwesome5Pro-Regular-400.otf"
        )
        // Each call adds another 3 pixels to the current top padding; a top padding of 10 becomes
        // 13 after the first call and 16 after the second.
        val paddingTop = binding.settingsFieldDescription.paddingTop + 3
        binding.settingsFieldDescription.setPadding(
            binding.settingsFieldDescription.paddingLeft, paddingTop, binding.settingsFieldDescription.paddingRight,
            binding.settingsFieldDescription.paddingBottom
        )
    }

    /**
     * Setting an icon also makes the icon view visible.
     */
    fun setIcon(@DrawableRes imgResId: Int) {
        binding.icon.setImageResource(imgResId)
        binding.icon.visibility = VISIBLE
    }

    fun setTitle(title: String?) {
        binding.settingsFieldTitle.text = title
    }

    /**
     * Resource-id overloads resolve the string and delegate to the String setters.
     */
    fun setTitle(@StringRes stringResId: Int) {
        setTitle(resources.getString(stringResId))
    }

    fun setDescription(@StringRes descriptionResId: Int) {
        setDescription(resources.getString(descriptionResId))
    }
}
