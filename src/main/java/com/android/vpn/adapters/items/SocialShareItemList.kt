/*
 * Renders one entry of a share list: a frame that inflates an image-and-text row into itself and
 * fills it either from a ResolveInfo, with label and icon loaded through the package manager, or,
 * for null, as a centered "show more" entry with no icon. Clicks on the inflated root reach
 * onClick, which passes them to the single stored listener with this frame as the source view.
 * Selection only swaps the root's background.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.content.pm.ResolveInfo
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.android.vpn.databinding.ViewItemImageTextBinding
import kotlin.jvm.JvmOverloads

open class SocialShareItemList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes                             defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
  /**
   * Set only through the overridden setOnClickListener, and invoked from onClick once bindData has
   * hooked up the root.
   */
  private var clickListener: OnClickListener? = null
  internal var binding: ViewItemImageTextBinding? = null

    init {
        // Passing true for attachToParent adds the inflated row as a child of this frame.
        binding = ViewItemImageTextBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun bindData(resolveInfo: ResolveInfo?) {
        if (resolveInfo == null) {
            // The drawable from an earlier bind is not cleared here; hiding the image with GONE is
            // what removes it from the row.
            setShowMoreState()
            if (binding != null) {
                if (binding!!.displayName != null) {
                    binding!!.displayName!!.setText(R.string.Action_ShowMore)
                }
            }
        } else {
            setDefaultState()
            if (binding != null) {
                if (binding!!.displayName != null) {
                    binding!!.displayName!!.text = resolveInfo.loadLabel(context.packageManager)
                }
            }
            if (binding != null) {
                if (binding!!.imageView != null) {
                    binding!!.imageView!!.setImageDrawable(resolveInfo.loadIcon(context.packageManager))
                }
            }
        }
        // Registered after either branch, so a click that comes before any bindData call is not
        // forwarded.
        if (binding != null) {
            if (binding!!.root != null) {
                binding!!.root!!.setOnClickListener(this)
            }
        }
    }

    // Clicks on the inflated row are reported as clicks on this view.
    override fun onClick(view: View) {
        if (clickListener != null) {
            clickListener!!.onClick(this)
        }
    }

    fun setDefaultState() {
        if (binding != null) {
            if (binding!!.imageView != null) {
                binding!!.imageView!!.visibility = View.VISIBLE
            }
        }
        if (binding != null) {
            if (binding!!.displayName != null) {
                binding!!.displayName!!.gravity = Gravity.LEFT
            }
        }
        if (binding != null) {
            if (binding!!.displayName != null) {
                binding!!.displayName!!.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
            }
        }
    }

    /**
     * The listener is not passed to the base View, so the frame itself gets no click listener.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    /**
     * The base selected state is not updated: only the background changes, to gray when selected
     * and to the list selector drawable otherwise.
     */
    override fun setSelected(selected: Boolean) {
        if (binding != null) {
            if (binding!!.root != null) {
                binding!!.root!!.setBackgroundResource(if (selected) R.color.gray_light else R.drawable.selector_list_item)
            }
        }
    }

    /**
     * Mirrors setDefaultState property by property, so a reused row that switches between states
     * keeps nothing from the other state.
     */
    fun setShowMoreState() {
        if (binding != null) {
            if (binding!!.imageView != null) {
                binding!!.imageView!!.visibility = View.GONE
            }
        }
        if (binding != null) {
            if (binding!!.displayName != null) {
                binding!!.displayName!!.gravity = Gravity.CENTER
            }
        }
        if (binding != null) {
            if (binding!!.displayName != null) {
                binding!!.displayName!!.setTextColor(ContextCompat.getColor(context, R.color.blue_light))
            }
        }
    }
}
