package com.android.vpn.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.squareup.picasso.Picasso

object ImageUtil {

    fun getGrayscaleBitmap(contex: Context, drawableResId: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(contex, drawableResId)
            // grayscaling
            ?.mutate()?.apply {
                this.isFilterBitmap = true
                val matrix = ColorMatrix()
                matrix.setSaturation(0f)
                this.colorFilter = ColorMatrixColorFilter(matrix)
                this.alpha = 128
            }
        val bitmap: Bitmap? = drawable?.run {
            if (this.intrinsicWidth > 0 && this.intrinsicHeight > 0) {
                Bitmap.createBitmap(
                    this.intrinsicWidth,
                    this.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
        }

        bitmap?.let {
            // convert drawable to bitmap
            val canvas = Canvas(it)
            drawable?.setBounds(0, 0, canvas.width, canvas.height)
            drawable?.draw(canvas)
        }
        return bitmap
    }

    /**
     * @param context it takes context to access resources
     * @param holder view holder to place in image.
     * @param countryCode it takes country code to load flag of specific country
     *  Prepare the url to load flag of any country by passing country code
     * Download the image into view holder.
     */
    fun loadFlag(context: Context, holder: ImageView, countryCode: String) {
        Picasso.get()
                .load(context.getString(R.string.flag_base_url, countryCode))
                .placeholder(R.drawable.default_flag)
                .error(R.drawable.default_flag)
                .fit().centerInside()
                .into(holder)
    }
}
