/*
 * Fills a row inherited from SocialShareItemList with an app's name, logo and description, then
 * makes the row handle its own clicks.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.AttrRes
import com.android.vpn.models.wrappers.AppWrapper

class ConnectionPerAppItemList @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) :
    SocialShareItemList(context, attrs, defStyleAttr) {
    /**
     * A null wrapper clears both texts and the image instead of keeping the previous app's values.
     */
    fun bindData(appWrapper: AppWrapper?) {
        binding?.displayName?.text = appWrapper?.name
        binding?.imageView?.setImageDrawable(appWrapper?.logo)
        binding?.description?.text = appWrapper?.description
        binding?.root?.setOnClickListener(this)
    }
}
