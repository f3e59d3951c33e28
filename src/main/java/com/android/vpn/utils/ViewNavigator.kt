/*
 * Opens the app's store page, trying the market: link first and falling back to the web page, with
 * the same task flags on both intents.
 */
package com.android.vpn.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object ViewNavigator {
    fun applyStoreIntentFlags(intent: Intent) {
        // No-history and new-document flags open the store as its own task that leaves no entry in
        // the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    }

    fun marketIntent(): Intent {
        val store = Uri.parse("market://details?id=hideme.android.vpn")
        val marketIntent = Intent(Intent.ACTION_VIEW, store)
        applyStoreIntentFlags(marketIntent)
        return marketIntent
    }

    fun webStoreIntent(): Intent {
        val store =
            Uri.parse("https://play.google.com/store/apps/details?id=hideme.android.vpn")
        val webIntent = Intent(Intent.ACTION_VIEW, store)
        applyStoreIntentFlags(webIntent)
        return webIntent
    }

    fun goToRateApp(context: Context) {
        // Any exception from the market link triggers the web fallback, but a failure there is not
        // caught.
        try {
            val intent = marketIntent()
            context.startActivity(intent)
        } catch (ignored: Exception) {
            val webIntent = webStoreIntent()
            context.startActivity(webIntent)
        }
    }
}
