/*
 * Displays one message from the intent's "MESSAGE" extra in a WebView and lets the user delete it
 * when the message allows. onCreate picks the layout by runtime type, giving InAppMessageActivity
 * its own binding, then reads the message. It reports the message to MessagesViewModel as
 * auto-opened and marks it opened if needed, then calls the overridable initViews and parseBody.
 * Deletion runs from the action button to a confirm dialog, then showProgress and
 * viewModel.deleteMessage. The result arrives on the shared messageDeleted LiveData, which hides
 * progress and then finishes or shows an error.
 */
package com.android.vpn.activities

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.viewbinding.ViewBinding
import com.android.vpn.R
import com.android.vpn.databinding.ActivityGeneralMessageBinding
import com.android.vpn.databinding.ActivityInappMessageBinding
import com.android.vpn.models.responses.MessageResponse
import com.android.vpn.viewmodels.MessagesViewModel
import org.kefirsf.bb.BBProcessorFactory

open class GeneralMessageActivity : BaseActivity<ViewBinding>() {

    var messagesViewModel: MessagesViewModel? = null
    var message: MessageResponse? = null

    //region delete Message
    private fun observeMessageDeleted() {
         // messageDeleted belongs to the MessagesViewModel class rather than the instance, so a
         // deletion result posted from any instance reaches every observer bound here.
         MessagesViewModel.messageDeleted.observe(this) { success ->
            onMessageDeleted(this, success)
        }
    }

    /**
     * Yes shows progress and requests deletion, and No only dismisses; the outcome comes back
     * asynchronously through observeMessageDeleted.
     */
    internal fun deleteMessage() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.run {
            setTitle(R.string.Common_Delete)
            setMessage(R.string.DeleteMessage_Prompt)
            setNegativeButton(R.string.Common_No) { dialog, which -> run { dismissDialog2(dialog, which) } }
            setPositiveButton(R.string.Common_Yes) { dialog, i -> confirmDelete(this@GeneralMessageActivity, dialog, i) }
            create().show()
        }
    }
    //endregion

    internal open fun initViews() {
        // The as? cast yields null for the in-app layout, so every webView step below is skipped
        // when binding is ActivityInappMessageBinding.
        val binding = binding as? ActivityGeneralMessageBinding

        binding?.webView?.settings?.run {
            javaScriptEnabled = true
            displayZoomControls = false
            builtInZoomControls = true
        }
        binding?.webView?.webViewClient = object : WebViewClient() {
            // Every link with a URI is handed to an external ACTION_VIEW intent, and true stops
            // the WebView from loading it; if starting the intent throws, false lets the WebView
            // load the link itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: WebResourceRequest?): Boolean {
                return try {
                    val uri = url?.url
                    if (uri != null) {
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)

                        true

                    } else {

                        false

                    }
                } catch (aEx: Exception) {
                    false
                }

            }

            // Older String overload with the same behaviour, for platforms that still call it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                return try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } catch (aEx: Exception) {
                    false
                }

            }
        }
        binding?.webView?.isHorizontalScrollBarEnabled = false
        binding?.webView?.isVerticalScrollBarEnabled = false
        binding?.webView?.webChromeClient = WebChromeClient()
        binding?.webView?.setBackgroundColor(0)

        // The delete button is configured only when canDelete is true; otherwise its visibility is
        // left as the layout defines it.
        if (message != null && message?.canDelete == true) {
            actionBar?.actionButton?.typeface =
                Typeface.createFromAsset(assets, "fonts/FontAwesome-Messages.ttf")
            // The text is a glyph from the icon font just loaded, so it renders only with that
            // typeface.
            actionBar?.actionButton?.text = "\ue801"
            actionBar?.actionButton?.visibility = View.VISIBLE
            actionBar?.actionButton?.setOnClickListener(View.OnClickListener { view ->
                onDeleteClicked(this, view)
            })
        }
        actionBar?.backButton?.setOnClickListener { view -> onBackClicked(this, view) }
        actionBar?.title?.text = message?.title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //region binding
        binding = when (this) {
            is InAppMessageActivity -> ActivityInappMessageBinding.inflate(layoutInflater)
            else -> ActivityGeneralMessageBinding.inflate(layoutInflater)
        }
        setContentView(binding!!.root)
        val aRoot: View? = binding?.root
        bindViews(aRoot!!)
        //endregion

        message = intent.getSerializableExtra("MESSAGE") as? MessageResponse

        messagesViewModel = ViewModelProviders.of(this).get(MessagesViewModel::class.java)
        messagesViewModel?.messageAutoOpened(message?.id ?: "")

        // Both null and false count as not opened, so markAsOpened runs in either case.
        if (message?.isOpened != true) {
            messagesViewModel?.markAsOpened(message?.id ?: "")
        }


        // Must run after message is read, because it checks canDelete and sets the title from it.
        initViews()
        //region observers
        observeMessageDeleted()
        //endregion
        parseBody()
    }

    internal open fun parseBody() {
        try {
            val binding = binding as? ActivityGeneralMessageBinding

            val bbProcessor = BBProcessorFactory.getInstance().create()
            var body = ""
            if (message?.type == "ga1") {
                // LINK tags become URL tags, matched case-insensitively, so the BB processor emits
                // anchors; for example "[link=x]Go[/link]" becomes "[URL=x]Go[/URL]" before
                // processing.
                body = message?.gaPayload?.body?.replace("[LINK", "[URL", true)?.replace("[/LINK]", "[/URL]", true) ?: ""
                val toParse = bbProcessor.process(body)
                body = "<div style=\"font-size:15; font-family: 'Helvetica Neue';\">$toParse"
            } else {
                // Other types use the body unchanged as HTML; a null body leaves the empty string.
                message?.gaPayload?.body?.let {
                    body = it
                }
            }
            binding?.webView?.loadDataWithBaseURL(null, body, "text/html", "utf-8", null)
        } catch (e: java.lang.Exception) {
            showError(getString(R.string.Message_CreateUserUnableToProcessError))

        }
    }

    companion object {
        private fun onDeleteClicked(aSelf: GeneralMessageActivity, view: View) {
            aSelf.deleteMessage()
        }

        private fun onBackClicked(aSelf: GeneralMessageActivity, view: View) {
            aSelf.finish()
        }

        private fun onMessageDeleted(aSelf: GeneralMessageActivity, success: Boolean) {
            // Pairs with the showProgress call in confirmDelete, whatever the outcome.
            aSelf.hideProgress()
            if (success) {
                aSelf.finish()
                return
            }
            val msg: String = aSelf.getString(R.string.Message_CreateUserUnableToProcessError)
            aSelf.showError(msg)
        }

        private fun dismissDialog2(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        private fun confirmDelete(aSelf: GeneralMessageActivity, dialog: DialogInterface, which: Int) {
            aSelf.showProgress()
            aSelf.messagesViewModel?.deleteMessage(aSelf.message?.id ?: "")
        }
    }

}
