/*
 * Shows a Toast whose view is inflated from view_custom_toast, with the message placed in
 * custom_toast_text; the resource-id overload resolves the string and delegates, and both default
 * to the long duration.
 */
package com.android.vpn.views

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.android.vpn.R

fun Context.showCustomToast(message: String, duration: Int = Toast.LENGTH_LONG) {
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val layout: View = inflater.inflate(R.layout.view_custom_toast, null)

    val customToastText: TextView = layout.findViewById(R.id.custom_toast_text)
    customToastText.text = message

    val toast = Toast(this)
    toast.setDuration(duration)
    toast.setView(layout)
    toast.show()
}

fun Context.showCustomToast(resourceId: Int, duration: Int = Toast.LENGTH_LONG) {
    showCustomToast(getString(resourceId), duration)
}
