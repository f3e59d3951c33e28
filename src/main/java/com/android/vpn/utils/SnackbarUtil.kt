/*
 * Shows long-duration snackbars on the activity's content view with a blue background and white
 * text. The string-resource overload resolves the text and delegates to the plain-message one. The
 * intent overload repeats the same styling and adds a Settings action that starts the given
 * intent.
 */
package com.android.vpn.utils

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.android.vpn.R
import com.google.android.material.snackbar.Snackbar

object SnackbarUtil {
    private fun startActivityFromSnackbar(
        activity: Activity, intent: Intent,
        view: View?
    ) {
        activity.startActivity(intent)
    }

    fun showSnackBar(activity: Activity, message: String) {
        activity.apply {
            val snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG
            )
            val view = snackbar.view
            // A missing resource is caught here, so the snackbar is still shown, only with its
            // default styling.
            try {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_light))
                val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
            } catch (ignored: Resources.NotFoundException) {
            }
            snackbar.show()
        }
    }

    fun showSnackBar(activity: Activity, @StringRes messageId: Int) {
        activity.apply {
            showSnackBar(this, getString(messageId))
        }
    }

    fun showSnackBar(activity: Activity, message: String, intent: Intent) {
        activity.apply {
            val snackbar = Snackbar.make(
                findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG
            )
            val view = snackbar.view
            try {
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_light))
                val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
            } catch (ignored: Resources.NotFoundException) {
            }
            // The button label is R.string.Common_Settings; tapping it starts the passed intent
            // from this activity.
            snackbar.setAction(R.string.Common_Settings) {
                startActivityFromSnackbar(
                    this, intent, it
                )
            }
            snackbar.show()
        }
    }
}
