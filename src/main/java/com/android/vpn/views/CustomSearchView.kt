/*
 * Restyles a SearchView's own inner views. Each constructor calls applyStyle, which walks the
 * child tree through gatherChildrenByClass to recolor and refont every TextView and to set a
 * rounded, bordered background. setTVView later overwrites those colors and the background. The
 * nextFocus methods reuse the same tree walk to set D-pad targets on every EditText.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.utils.BuildUtil
import com.android.vpn.views.tooltip.TooltipUtils

class CustomSearchView : SearchView {
    constructor(context: Context) : super(context) {
        // Runs after the SearchView constructor has inflated its children, so the tree walk finds
        // them; the same holds in the other two constructors.
        applyStyle()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyStyle()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyStyle()
    }

    fun <T : Any> findChildrenByClass(
        viewGroup: ViewGroup,
        clazz: Class<T>
    ): Collection<T> {
        return gatherChildrenByClass(
            viewGroup,
            clazz,
            ArrayList()
        )
    }

    fun <T : Any> gatherChildrenByClass(
        viewGroup: ViewGroup,
        clazz: Class<T>,
        childrenFound: MutableCollection<T>
    ): Collection<T> {
        // The walk is depth-first and pre-order: a matching child is added before its own children
        // are searched, and the passed viewGroup itself is never tested, only its descendants.
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (clazz.isAssignableFrom(child.javaClass)) {
                // The unchecked cast holds because isAssignableFrom has just confirmed that child
                // is a T; a matching ViewGroup is both added and searched further.
                childrenFound.add(child as T)
            }
            if (child is ViewGroup) {
                gatherChildrenByClass(
                    child,
                    clazz,
                    childrenFound
                )
            }
        }
        return childrenFound
    }

    fun applyStyle() {
        // The inner query field is an EditText and so also a TextView, so it gets the same color
        // and font, and a size of 14 in sp set through textSize.
        for (v in findChildrenByClass(
            this,
            TextView::class.java
        )) {
            v.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.normal_text_color
                )
            )
            v.setHintTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.normal_text_color
                )
            )
            val typeface = Typeface.createFromAsset(
                context.assets,
                "fonts/OpenSans-Regular.ttf"
            )
            v.typeface = typeface
            v.textSize = 14f
        }
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = TooltipUtils.pxFromDp(3f)
            setStroke(
                TooltipUtils.pxFromDp(1f)
                    .toInt(), ContextCompat.getColor(
                    context,
                    R.color.search_view_border_color
                )
            )
            setColor(
                ContextCompat.getColor(
                    context,
                    R.color.search_view_background_color
                )
            )
        }
        this.background = background
        // On TV, a click on the query text field (held in mCloseButton) asks the input method to
        // show the soft keyboard for the clicked view.
        if (BuildUtil.isAndroidTV(context)) {
            val mCloseButton =
                findViewById<View>(com.google.android.material.R.id.search_src_text) as TextView
            mCloseButton.setOnClickListener { v ->
                showKeyboard(this@CustomSearchView, v)
            }
        }
    }

    fun setTVView() {
        for (v in findChildrenByClass(
            this,
            TextView::class.java
        )) {
            v.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.light_gray_color
                )
            )
            v.setHintTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.light_gray_color
                )
            )
        }
        // No corner radius is set here, so this white background has square corners; the font and
        // size set by applyStyle stay unchanged.
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(TooltipUtils.pxFromDp(1f).toInt(), ContextCompat.getColor(context, R.color.edit_text_border))
            setColor(
                Color.WHITE
            )
        }
        this.background = background
    }

    fun nextFocusDownId(viewId: Int) {
        for (editText in findChildrenByClass(this, EditText::class.java)) {
            editText.nextFocusDownId = viewId
        }
    }

    fun nextFocusUpId(viewId: Int) {
        for (editText in findChildrenByClass(this, EditText::class.java)) {
            editText.nextFocusUpId = viewId
        }
    }

    /**
     * Pointing left focus at the field's own id makes a left press resolve to the field itself, so
     * focus stays put, and nextFocusRightId does the same for right presses. A field with no id
     * passes View.NO_ID, which leaves default focus search.
     */
    fun nextFocusLeftId() {
        for (editText in findChildrenByClass(this, EditText::class.java)) {
            editText.nextFocusLeftId = editText.id
        }
    }

    fun nextFocusRightId() {
        for (editText in findChildrenByClass(this, EditText::class.java)) {
            editText.nextFocusRightId = editText.id
        }
    }

    companion object {
        fun showKeyboard(view: CustomSearchView, v: View) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE)
            // If the lookup returns anything other than an InputMethodManager, including null, the
            // request is dropped; flag 0 asks for no extra behavior.
            if (imm is InputMethodManager) {
                imm.showSoftInput(v, 0)
            }
        }
    }

    fun updateLabels() {
        queryHint = context.getString(R.string.LocationsPage_ServersFilter)
    }
}
