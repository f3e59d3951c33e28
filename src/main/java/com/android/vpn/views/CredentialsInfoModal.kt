/*
 * Shows a non-cancelable dialog sized to 90% of the screen, fills its title, three messages and a
 * button from the given strings, and calls agree after the button dismisses the dialog. The views
 * are looked up only after show(), and every lookup uses a safe call, so a view missing from the
 * layout is simply skipped.
 */
package com.android.vpn.views

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.android.vpn.R
import com.android.vpn.utils.BuildUtil

class CredentialsInfoModal {

    companion object {


        fun showModal(
                context: Context,
                title : String,
                firstMessage: String,
                lastMessage: String,
                infoMessage: String,
                buttonMessage: String,
                agree: () -> Unit
        ) {
            // Because the dialog can't be cancelled, back presses and outside taps don't dismiss
            // it, and the positive button is the only way out.
            val dialog = AlertDialog.Builder(context)
                    .setView(R.layout.dialog_credentials_info)
                    .setCancelable(false)
                    .create()

            dialog.window?.apply {
                // Example: a 1080 × 2400 px screen gives a 972 × 2160 px dialog.
                val width = (context.resources.displayMetrics.widthPixels * 0.9).toInt()
                val height = (context.resources.displayMetrics.heightPixels * 0.9).toInt()
                setLayout(width, height)
            }

            // The layout passed to setView is inflated when the dialog is first shown, so the
            // findViewById calls below have to come after show().
            dialog.show()
            dialog.findViewById<AppButton>(R.id.btn_positive)?.setOnClickListener {
                // The dialog is dismissed before agree runs, so agree never acts while this dialog
                // is still on screen.
                dialog.dismiss()
                agree()
            }

            val button = dialog.findViewById<AppButton>(R.id.btn_positive)
            val textView = dialog.findViewById<AppTextView>(R.id.first_message)
            val textView2 = dialog.findViewById<HTMLTextView>(R.id.last_message)
            val textView3 = dialog.findViewById<HTMLTextView>(R.id.info_message)
            val modalTitle = dialog.findViewById<AppTextView>(R.id.modal_title)

            textView?.text = firstMessage
            textView2?.text = lastMessage
            textView3?.text = infoMessage
            // setHTML is called only on the last message and after its text is assigned, so it
            // works on that text.
            textView2?.setHTML()
            button?.text = buttonMessage
            modalTitle?.text = title



            // On TV builds the button takes focus so that a remote can confirm the dialog at once.
            if (BuildUtil.isTVBuild) {
                button?.requestFocus()
            }
        }
    }
}
