package com.android.vpn.utils

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Records whether the current page failed to load and whether it has finished, so a subclass can
 * swap the web view for an error view. Both flags are reset when a page starts, which needs the
 * subclass to call super.onPageStarted.
 */
open class BaseWebViewClient : WebViewClient() {

    private var loadError = false
    private var finished = false

    /**
     * True after the main page (not a sub-resource) failed: a network error, an SSL error, or an
     * HTTP error status.
     */
    fun isLoadError(): Boolean = loadError

    fun isFinished(): Boolean = finished

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        loadError = false
        finished = false
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        finished = true
        super.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    /**
     * The default lets the WebView load every URL itself.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) {
            loadError = true
        }
        super.onReceivedError(view, request, error)
    }

    /**
     * Called instead of the request form on old system WebViews; it is only reported for the main
     * page.
     */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        loadError = true
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (request.isForMainFrame) {
            loadError = true
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * The default handler cancels the load; that failure is recorded like any other.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        if (error.url == view.url) {
            loadError = true
        }
        super.onReceivedSslError(view, handler, error)
    }
}
