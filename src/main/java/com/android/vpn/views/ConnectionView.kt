/*
 * Shows a quick-connect panel for one VPN server: showView stores the server, fills the labels and
 * slides the panel up. After that, button clicks go out through the IQuickConnect listener. The
 * host must supply a listener, an optional cover view and the parent height before the panel
 * opens, and those setters only store values. While the panel is open, a back-press callback is
 * enabled, and every hide path disables it again. close puts focus back on focusedView before
 * hiding, while connect and delete hide without moving focus.
 */
package com.android.vpn.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.databinding.ConnectionViewBinding
import com.android.vpn.models.ConnectionType
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.ImageUtil

/**
 * Custom view for showing quick connect panel.
 *
 * It contains all the information for making a quick connection to a server selected directly from the list of servers
 */

open class ConnectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : OnBackPressedView(context, attrs, defStyleAttr) {


    /**
     * Null until showView runs; while it is null, the action methods skip the listener call.
     */
    internal var server: VpnServer? = null

    // A listener to notify other views of users action
    
    internal var listener: IQuickConnect? = null
    /**
     * Optional overlay behind the panel; it is shown only after the slide-in ends and hidden
     * together with the panel.
     */
    internal var coverView: View? = null
    internal var binding: ConnectionViewBinding
    /**
     * Distance in pixels that the panel starts below its resting place; it stays 0 unless
     * setParentHeight is called.
     */
    private var parentHeight = 0

    // View that gets the focus back when the panel is closed
    
    var focusedView: View? = null

    /**
     * Inflation has to come before setListeners, because every listener is attached to a view in
     * the binding.
     */
    init {
        binding = ConnectionViewBinding.inflate(LayoutInflater.from(context), this, true)
        setListeners()
    }

    // Hides the panel and its cover
    private fun hideView() {
        // Disabled so that back presses are no longer taken by this panel once it is hidden.
        backPressedCallback.isEnabled = false
        coverView?.visibility = View.GONE
        visibility = View.GONE
        focusedView = null
    }

    /**
     * Focus is restored before hideView, because hideView clears focusedView.
     */
    override fun close() {
        if (focusedView != null)
            focusedView!!.requestFocus()

        hideView()
    }

    /**
     * setupLabels runs afterwards so that the button text and star icon are rebuilt from the
     * server's current isFavorite value.
     */
    internal fun addToFavorites() {
        server?.let {
            listener?.onFavoritesClick(it)
        }
        setupLabels()
    }

    internal fun connectClicked() {
        server?.let {
            listener?.connectClicked(it)
        }
        hideView()
    }

    // Delete a custom server
    internal fun deleteCustomServer() {
        server?.let {
            listener?.deleteCustomServer(it)
        }
        hideView()
    }

    // Passed to other views so they can be notified of user's actions
    interface IQuickConnect {
        fun onFavoritesClick(server: VpnServer)
        fun connectClicked(server: VpnServer)
        fun deleteClicked(server: VpnServer)
        fun deleteCustomServer(server: VpnServer)
        fun selectAsDefault(server: VpnServer)
    }

    fun setListener(listener: IQuickConnect) {
        this.listener = listener
    }

    fun setParentHeight(parentHeight: Int) {
        this.parentHeight = parentHeight
    }

    /**
     * Making the cover clickable stops taps from reaching the views beneath it; a tap on the cover
     * closes the panel.
     */
    fun setCoverView(coverView: View) {
        this.coverView = coverView
        this.coverView?.isClickable = true
        this.coverView?.setOnClickListener { close() }
    }

    open fun setFocus() {
        binding.closeButton.requestFocus()
    }

    /**
     * Both the favorites button and the star icon call addToFavorites, and both the default button
     * and the server icon call selectAsDefault.
     */
    internal open fun setListeners() {
        binding.addFavoriteButton.setOnClickListener { addToFavorites() }
        binding.starIcon.setOnClickListener { addToFavorites() }
        binding.connectButton.setOnClickListener { connectClicked() }
        binding.defaultButton.setOnClickListener { selectAsDefault() }
        binding.serverIcon.setOnClickListener { selectAsDefault() }
        binding.closeButton.setOnClickListener { close() }
        binding.deleteButton.setOnClickListener { deleteCustomServer() }
    }

    /**
     * Set server as default
     */
    internal open fun selectAsDefault() {
	
    	    server?.let { server ->
            if (server.isSelectedServer && (!server.isSelectedServer || (!server.isDefaultServer && !server.isUnlimitedFree))) {
                binding.defaultButton.alpha = 1.0f
                binding.defaultButton.setText(R.string.Servers_SelectAsDefault)
                binding.serverIcon.setTextColor(Color.parseColor("#DADADA"))
                listener?.selectAsDefault(DataUtil.getDefaultVpnServer())

            } else {
                binding.defaultButton.alpha = 0.2f
                binding.defaultButton.setText(R.string.Servers_CurrentDefault)
                binding.serverIcon.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
                listener?.selectAsDefault(server)
            }
        }
    }

    /**
     * Sets labels in the view from the current server details
     *
     */
    internal open fun setupLabels() {
        binding.quickConnectLabel.setText(R.string.UI_Tray_Quick_connect)
        binding.countryName.text = server?.displayName

        // A flag resource of 0 means the flag is loaded by country code. A null server makes
        // getFlag() null, so it falls through to setImageResource(0).
        if (server?.getFlag() == 0) {
            ImageUtil.loadFlag(context, binding.flag, server?.countryCode.orEmpty())
        } else {
            binding.flag.setImageResource(server?.getFlag() ?: 0)
        }

        // server allows P2P
        if (server?.connectionType == ConnectionType.P2P) {
            binding.p2p.setText(R.string.P2P_allowed)
        } else {
            binding.p2p.setText(R.string.P2P_notAllowed)
        }

        // The favorites button text and the star icon below both come from the same isFavorite
        // check.
        binding.addFavoriteButton?.setText(if (server?.isFavorite == true) R.string.Servers_RemoveFromFavorites else R.string.Servers_AddToFavorites)

        // currently selected server
        if (server?.isSelectedServer == true) {
            // A dimmed alpha of 0.2 marks the current default server, and 1.0 makes it selectable
            // again.
            binding.defaultButton.alpha = 0.2f
            binding.defaultButton.setText(R.string.Servers_CurrentDefault)
            binding.serverIcon.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
        } else {
            binding.defaultButton.alpha = 1.0f
            binding.defaultButton.setText(R.string.Servers_SelectAsDefault)
            binding.serverIcon.setTextColor(Color.parseColor("#DADADA"))
        }
        binding.starIcon.setImageResource(if (server?.isFavorite == true) R.drawable.star_active else R.drawable.star)

        binding.connectButton.setText(R.string.UI_Tray_Connect)

        if (MyApplication.isVpnConnected) {
            // The button shows "Disconnect" only for the server that is in use: the quick server
            // if one is set, or otherwise AppState's server. For example, with quick server id 7
            // this panel reads Disconnect only for id 7.
            if (server?.id == (AppState.getQuickServer()?.id ?: AppState.getServer().id)) {
                binding.connectButton.setText(R.string.UI_Tray_Disconnect)
            } else {
                binding.connectButton.setText(R.string.UI_Tray_Connect)
            }
        } else {
            binding.connectButton.setText(R.string.UI_Tray_Connect)
        }


        binding.deleteButton.setText(R.string.CustomServer_Delete)
        // The underline flag is ORed in so that the paint flags already set are kept.
        binding.deleteButton.paintFlags = binding.deleteButton.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
    }

    // Opens the panel for the given server with a slide-up animation
    internal open fun showView(server: VpnServer) {
        // The back callback is enabled before the panel appears, so a back press during the slide
        // already closes it.
        backPressedCallback.isEnabled = true
        this.server = server
        setupLabels()

        // Show delete option if custom server is selected
        if (server.isCustomServer) {
            binding.spacer.visibility = View.GONE
            binding.deleteButton.visibility = View.VISIBLE
            binding.connectButton.nextFocusDownId = binding.deleteButton.id
        } else {
            binding.spacer.visibility = View.VISIBLE
            binding.deleteButton.visibility = View.GONE
            binding.connectButton.nextFocusDownId = binding.closeButton.id
        }

        // Starts one parent height below and slides up to its place in 200 ms. Example: parent
        // height 600 px starts 600 px lower. A parent height of 0 gives no visible slide.
        var translateAnimation: Animation = TranslateAnimation(0f, 0f, parentHeight.toFloat(), 0f)
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // Becomes visible when the slide begins, so the panel stays hidden until the
                // animation actually starts.
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                // The cover appears only once the panel has settled.
                coverView?.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        translateAnimation.duration = 200
        startAnimation(translateAnimation)
    }

}
