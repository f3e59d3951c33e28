/*
 * Abstract base for list rows that inflate a single text layout into a frame. Subclasses supply
 * bindData for their item type T. Clicks forwarded from onClick carry this frame as the source,
 * and setSelected changes the root background and pulls focus to the row.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.android.vpn.R
import com.android.vpn.databinding.ViewItemTextBinding

abstract class TextItemList<T>(@NonNull context: Context, @Nullable attrs: AttributeSet?, @AttrRes                                                    defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
  var mOnClickListener: OnClickListener? = null
  internal var binding: ViewItemTextBinding? = null

    init {
        binding = ViewItemTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    abstract fun bindData(data: T?)

    // Clicks on the inflated row are reported as clicks on this view.
    override fun onClick(view: View) {
        // Runs only once something registers this frame as a click listener; nothing in this class
        // does so.
        if (this.mOnClickListener != null) {
            this.mOnClickListener!!.onClick(this)
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        this.mOnClickListener = l
    }

    override fun setSelected(selected: Boolean) {
        if (binding != null) {
            if (binding!!.root != null) {
                binding!!.root!!.setBackgroundResource(if (selected) R.color.gray_light else R.drawable.selector_list_item)
            }
        }
        // Focus is requested only on selection; deselecting leaves focus where it is.
        if (selected) {
            if (binding != null) {
                if (binding!!.root != null) {
                    binding!!.root!!.requestFocus()
                }
            }
        }
    }
}
