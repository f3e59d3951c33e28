/*
 * Shows a row with a title and a checkbox, plus an upgrade button and a maintenance view that
 * switch places based on a Smartguard display state. Title text and color can come from XML
 * attributes when the view is inflated. On Android TV, the checkbox gets a generated id, so each
 * instance has its own id. checkBoxId returns that id.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import com.android.vpn.R
import com.android.vpn.databinding.ViewCheckboxFieldBinding
import com.android.vpn.models.Smartguard
import com.android.vpn.utils.BuildUtil
import java.util.Objects

open class CheckboxField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    internal var binding: ViewCheckboxFieldBinding

    init {
        binding = ViewCheckboxFieldBinding.inflate(LayoutInflater.from(context), this, true)
        initViews(attrs)
    }

    fun checkBox(): CheckBox? {
        val nonNull = Objects.nonNull(binding.settingsFieldCheckbox)
        if (nonNull) {
            return binding.settingsFieldCheckbox
        }
        return null
    }

    val checkBoxId: Int
        get() = binding.settingsFieldCheckbox.id

    /**
     * The JvmName stops this setter from clashing on the JVM with the open setChecked(Boolean)
     * method, which it calls.
     */
    var isChecked: Boolean
        get() {
            val nonNull = Objects.nonNull(binding.settingsFieldCheckbox)
            return if (nonNull) binding.settingsFieldCheckbox.isChecked else false
        }
        @JvmName("setCheckedValue")
        set(value) = setChecked(value)

    /**
     * Called from init. Overrides therefore run before the subclass's own fields are set up.
     */
    internal open fun initViews(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta =
                context.obtainStyledAttributes(attrs, R.styleable.CheckboxField, 0, 0)
            setTitle(ta.getString(R.styleable.SettingsField_titleText))
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it cannot parse.
            if (ta.getString(R.styleable.SettingsField_titleColor) != null) setTitleTextColor(
                ta.getString(R.styleable.SettingsField_titleColor)
            )
            // The TypedArray goes back to the pool here and must not be read after this.
            ta.recycle()
        }
        // This runs after attribute handling, so checkBoxId reports the generated id from here on.
        if (BuildUtil.isAndroidTV(context)) binding.settingsFieldCheckbox.id = ViewCompat.generateViewId()
    }

    open fun setOnChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        val nonNull = Objects.nonNull(binding.settingsFieldCheckbox)
        if (nonNull) binding.settingsFieldCheckbox.setOnCheckedChangeListener(listener)
    }

    fun setDisplayState(displayState: Smartguard.DisplayState) {
        // Hidden hides the whole row and returns early, leaving the children as they were.
        visibility = if (displayState == Smartguard.DisplayState.Hidden) GONE else VISIBLE
        if (displayState == Smartguard.DisplayState.Hidden) return
        // For AskForUpgrade, Maintenance and Available, only the matching child is visible and the
        // other two are GONE.
        binding.upgradeButton.visibility = if (displayState == Smartguard.DisplayState.AskForUpgrade) VISIBLE else GONE
        binding.maintenanceView.visibility = if (displayState == Smartguard.DisplayState.Maintenance) VISIBLE else GONE
        binding.settingsFieldCheckbox.visibility =
            if (displayState == Smartguard.DisplayState.Available) VISIBLE else GONE
    }

    open fun setChecked(checked: Boolean) {
        val nonNull = Objects.nonNull(binding.settingsFieldCheckbox)
        if (nonNull) binding.settingsFieldCheckbox.isChecked = checked
    }

    fun setTitle(title: String?) {
        binding.settingsFieldTitle.text = title
    }

    fun setTitle(@StringRes stringResId: Int) {
        setTitle(getResources().getString(stringResId))
    }

    fun setTitleTextColor(colorHex: String?) {
        binding.settingsFieldTitle.setTextColor(Color.parseColor(colorHex))
    }

    fun setUpgradeClickListener(listener: OnItemClickListener) {
        // The listener is called with no arguments, so it cannot tell which row's button was
        // tapped.
        binding.upgradeButton.setOnClickListener { listener.onUpgradeSelected() }
    }

    interface OnItemClickListener {
        fun onUpgradeSelected()
    }
}
