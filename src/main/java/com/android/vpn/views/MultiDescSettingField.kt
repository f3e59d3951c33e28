/*
 * Builds a settings row that inflates its own layout into itself and can take a title from XML
 * attributes. It holds a container of title/description rows. Callers fill the container with
 * addDescription and empty it with clearDescriptions. Each addDescription call appends one more
 * row, so a caller refreshing the list has to clear it first or rows repeat.
 */
package com.android.vpn.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import com.android.vpn.R
import com.android.vpn.databinding.ViewItemAccountBinding
import com.android.vpn.databinding.ViewMultiDescSettingsFieldBinding

class MultiDescSettingField @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    private val binding: ViewMultiDescSettingsFieldBinding

    init {
        binding = ViewMultiDescSettingsFieldBinding.inflate(LayoutInflater.from(context), this, true)
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            // Attributes are read only when the view is inflated from XML. The TypedArray is
            // recycled once the title is read. A missing title attribute passes null to setTitle.
            context.obtainStyledAttributes(it, R.styleable.MultiDescSettingField, 0, 0).run {
                setTitle(getString(R.styleable.MultiDescSettingField_title))
                recycle()
            }
        }
    }

    fun addDescription(
        title: String,
        description: String,
    ) {
        // The row is inflated without a parent, so it is attached explicitly to the description
        // container below.
        val viewBinding = ViewItemAccountBinding.inflate(LayoutInflater.from(context))
        viewBinding.titleView.setText(title)
        viewBinding.descriptionView.setText(description)
        binding.settingDescriptionContainer.addView(viewBinding.root)
    }

    fun clearDescriptions() {
        binding.settingDescriptionContainer.removeAllViews()
    }

    fun setTitle(title: String?) {
        binding.settingTitle.setText(title)
    }

    fun setUserType(type: String) {
        binding.account.setText(type)
    }

    fun setTitle(
        @StringRes stringResId: Int,
    ) {
        setTitle(resources.getString(stringResId))
    }
}
