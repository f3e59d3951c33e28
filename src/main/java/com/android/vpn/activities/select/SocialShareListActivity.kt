/*
 * Builds a share list from the activities that accept a plain-text ACTION_SEND intent, and
 * launches the chosen one directly. Facebook, Twitter composer and Google Plus handlers are shown
 * first, followed by a null entry. Clicking that entry removes it and appends the remaining
 * handlers. Clicking a real handler sends the same intent to it, with the text adjusted for
 * Facebook or the Twitter composer, and then closes this activity.
 */
package com.android.vpn.activities.select

import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.View
import com.android.vpn.R
import com.android.vpn.adapters.SocialShareAdapter
import com.android.vpn.utils.BuildUtil
import java.util.ArrayList
import java.util.Locale
import java.util.UnknownFormatConversionException

class SocialShareListActivity : AListActivity() {

    override val titleResId: Int get() {
        return R.string.MenuView_ShareButton
    }

    override fun loadList() {
        var shareContent = "https://share.example/app"
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            try {
                // If the localized format string cannot take the link argument, the exception is
                // swallowed and the plain link stays as the shared text.
                shareContent = getString(R.string.Message_ShareContent, "https://share.example/app")
            } catch (exc: UnknownFormatConversionException) {
                // There is a string with the wrong formatting
            }
            putExtra(Intent.EXTRA_TEXT, shareContent)
        }

        val infos = packageManager.queryIntentActivities(shareIntent, 0)
        val socialInfos = ArrayList<ResolveInfo?>()
        for (info in infos) {
            if (isExcluded(info)) {
                socialInfos.add(info)
            }
        }
        // After this, infos holds only the handlers that isExcluded did not match; they are shown
        // only once the null entry is clicked.
        infos.removeAll(socialInfos)
        binding?.list?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.loadingProgress?.visibility = View.GONE
        val adapter = SocialShareAdapter(binding!!.list).apply {
            setOnItemClickListener(object : SocialShareAdapter.OnItemClickListener {
                override fun onItemSelected(resolveInfo: ResolveInfo?) {
                    if (resolveInfo == null) {
                        remove(null)
                        addData(infos)
                    } else {
                        var shareContent1 = "https://share.example/app"
                        // Facebook gets a store link instead, unless BuildUtil.isNoPlayStore is
                        // set; this overwrites EXTRA_TEXT on the shared intent object.
                        if (isFacebook(resolveInfo) && !BuildUtil.isNoPlayStore) {
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app")
                        }
                        if (isTwitterComposer(resolveInfo)) {
                            try {
                                shareContent1 = getString(R.string.Message_ShareContentTwitter, "https://share.example/app")
                            } catch (exc: UnknownFormatConversionException) {
                                // There is a string with the wrong formatting
                            }
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent1)
                        }
                        // Setting the component makes startActivity open the chosen handler
                        // directly rather than asking the system to pick one.
                        shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name)
                        startActivity(shareIntent)
                        finish()
                    }
                }
            })
        }

        binding?.list?.adapter = adapter
        // If no handler matched, the full list is shown at once; otherwise a trailing null entry
        // is added after the matched handlers.
        if (socialInfos.size == 0) {
            adapter.data = infos
        } else {
            socialInfos.add(null)
            adapter.data = socialInfos
        }

    }

    /**
     * Returns true for the handlers that are listed first, not for ones that are hidden.
     */
    fun isExcluded(info: ResolveInfo): Boolean {
        return isFacebook(info) || isTwitterComposer(info) || isGooglePlus(info)
    }

    fun isFacebook(info: ResolveInfo): Boolean {
        return info.activityInfo.packageName.contains("facebook")
    }

    fun isGooglePlus(info: ResolveInfo): Boolean {
        return info.activityInfo.packageName == "com.google.android.apps.plus"
    }

    fun isTwitterComposer(info: ResolveInfo): Boolean {
        val packageName = info.activityInfo.packageName
        // Only the activity name is lowercased, so the package check is case-sensitive; for
        // example, package "com.twitter.android" with activity "ComposerActivity" matches.
        val name = info.activityInfo.name.lowercase(Locale.ROOT)
        return packageName.contains("twitter") &&
                name.contains("composer")
    }
}
