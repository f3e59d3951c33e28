/*
 * Screen with four link fields, each of which opens an external page through a view intent, and an
 * action-bar back button that finishes the activity. onCreate inflates the binding and sets it as
 * the content view before binding views, setting the title, attaching listeners and setting icons,
 * because those steps read the binding. The companion's static functions receive the activity and
 * the clicked view and are called from the click listeners. They do not use the view.
 */
package com.android.vpn.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.android.vpn.R
import com.android.vpn.databinding.ActivitySocialCenterBinding
import com.android.vpn.views.showCustomToast

class SocialCenterActivity: BaseActivity<ActivitySocialCenterBinding>() {
    companion object {
        @JvmStatic
        fun onBackClicked(activity: SocialCenterActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun openReddit(activity: SocialCenterActivity, view: View) {
            activity.openLink("https://www.reddit.com/r/exampleapp/")
        }

        @JvmStatic
        fun openDiscord(activity: SocialCenterActivity, view: View) {
            activity.openLink("https://discord.com/users/@exampleapp")
        }

        @JvmStatic
        fun openTwitter(activity: SocialCenterActivity, view: View) {
            activity.openLink("https://twitter.com/exampleapp")
        }

        @JvmStatic
        fun openTikTok(activity: SocialCenterActivity, view: View) {
            activity.openLink("https://exampleapp.example/tiktok/open")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be assigned before the next lines dereference it with !!.
        this.binding = ActivitySocialCenterBinding.inflate(layoutInflater)
        this.setContentView(binding!!.root)
        bindViews(binding!!.root)
        actionBar?.title?.setText(R.string.SocialCenter_Title)
        actionBar?.backButton?.setOnClickListener { onBackClicked(this, it) }
        bindClickListeners()
        setFieldIcons()
    }

    /**
     * Each field forwards its click to the matching companion function, which opens that field's
     * link.
     */
    private fun bindClickListeners() {
        binding?.redditField?.setOnClickListener { openReddit(this, it) }
        binding?.discordField?.setOnClickListener { openDiscord(this, it) }
        binding?.twitterField?.setOnClickListener { openTwitter(this, it) }
        binding?.tiktokField?.setOnClickListener { openTikTok(this, it) }
    }

    /**
     * Hands the link to any app that can view it. If no app resolves the intent, a long toast is
     * shown and no exception is thrown.
     */
    fun openLink(link: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            showCustomToast(R.string.activity_no_resolution_browser,
                Toast.LENGTH_LONG)
        }

    }

    /**
     * Gives each link field its own icon drawable.
     */
    fun setFieldIcons() {
        binding?.redditField?.setIcon(R.drawable.reddit)
        binding?.discordField?.setIcon(R.drawable.discord)
        binding?.twitterField?.setIcon(R.drawable.twitter)
        binding?.tiktokField?.setIcon(R.drawable.tiktok)
    }
}
