/*
 * Draws a bottom panel for one multihop server pair: entry and exit flags plus favorite, default,
 * connect and delete actions. Each action is forwarded to a quick-connect listener. showView
 * stores the server, renders it through setupLabels and slides the panel in; hideView and close
 * take it away. The base class's back-press callback is enabled only while the panel is shown. An
 * optional cover view appears once the slide-in ends and closes the panel when tapped.
 */
package com.android.vpn.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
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
import com.android.vpn.databinding.MultihopConnectionViewBinding
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.ImageUtil
import java.util.Objects

open class MultihopConnectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : OnBackPressedView(context, attrs, defStyleAttr) {
    internal var server: VpnServer? = null
    internal var binding: MultihopConnectionViewBinding
    internal var listener: ConnectionView.IQuickConnect? = null
    internal var coverView: View? = null

    /**
     * This is the view that gets focus back when the panel closes through close(). It is cleared
     * on every hide.
     */
    var focusedView: View? = null
    var parentHeight: Int = 0

    init {
        binding = MultihopConnectionViewBinding.inflate(LayoutInflater.from(context), this, true)
        setListeners()
    }

    /**
     * Making the cover clickable lets it take taps, so a tap closes the panel instead of reaching
     * the views behind it.
     */
    fun setCoverView(coverView: View) {
        this.coverView = coverView
        this.coverView?.isClickable = true
        this.coverView?.setOnClickListener {
            close()
        }
    }

    fun setListener(listener: ConnectionView.IQuickConnect) {
        this.listener = listener
    }

    open fun setFocus() {
        binding.closeButton.requestFocus()
    }

    override fun close() {
        // Focus is moved back first because hideView clears focusedView.
        focusedView?.requestFocus()
        hideView()
    }

    private fun hideView() {
        backPressedCallback.isEnabled = false

        coverView?.visibility = View.GONE
        visibility = View.GONE

        focusedView = null
    }

    internal open fun showView(server: VpnServer) {
        backPressedCallback.isEnabled = true

        this.server = server

        setupLabels()
        // The panel starts one panel height below its resting place and slides to zero offset in
        // 200 ms. The panel becomes visible when the animation starts; the cover appears only when
        // it ends.
        val slideUpAnimation = TranslateAnimation(0f, 0f, height.toFloat(), 0f)
        slideUpAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    this@MultihopConnectionView.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    this@MultihopConnectionView.coverView?.visibility = View.VISIBLE
                }
            },
        )

        slideUpAnimation.duration = 200
        startAnimation(slideUpAnimation)
    }

    internal open fun setListeners() {
        binding.addFavoriteButton.setOnClickListener {
            addToFavorites()
        }
        binding.starIcon.setOnClickListener {
            addToFavorites()
        }
        binding.connectButton.setOnClickListener {
            this.connectClicked()
        }
        binding.defaultButton.setOnClickListener {
            this.selectAsDefault()
        }
        binding.serverIcon.setOnClickListener {
            this.selectAsDefault()
        }
        binding.deleteButton.setOnClickListener {
            deleteServer()
        }

        binding.closeButton.setOnClickListener {
            close()
        }
    }

    @SuppressLint("SetTextI18n")
    internal open fun setupLabels() {
        binding.quickConnectLabel.setText(R.string.UI_Tray_Quick_connect)
        // The title joins the multihop tab label, the entry server's name and the exit server's
        // name.
        binding.countryName.text = "${context.getString(R.string.NewMultihopVpn_Tab)} ${server?.displayName} - ${server?.exitServer?.displayName}"
        // When getFlag() returns 0, the flag is loaded through ImageUtil by country code.
        // Otherwise the returned resource id is set directly. A null server falls into the else
        // branch with id 0.
        if (server != null && server?.getFlag() == 0) {
            ImageUtil.loadFlag(context, binding.entryFlag, server?.countryCode ?: "")
        } else {
            binding.entryFlag.setImageResource(server?.getFlag() ?: 0)
        }
        // Servers that are unavailable, in maintenance or disabled get a zero-saturation filter,
        // which draws the flag in grayscale. Otherwise the filter is cleared, because the same
        // view is reused for every server shown.
        if (server == null || (server!!.isAvailable && !server!!.isInMaintenance && !server!!.isDisabled)) {
            binding.entryFlag.clearColorFilter()
        } else {
            val colormatrix = ColorMatrix()
            colormatrix.setSaturation(0f)
            val grayscale = ColorMatrixColorFilter(colormatrix)

            binding.entryFlag.colorFilter = grayscale
        }

        val exitServer = server?.exitServer
        if (exitServer != null && exitServer.getFlag() == 0) {
            ImageUtil.loadFlag(context, binding.exitFlag, exitServer.countryCode ?: "")
        } else {
            binding.exitFlag.setImageResource(exitServer?.getFlag() ?: 0)
        }
        if (exitServer == null || (exitServer.isAvailable && !exitServer.isInMaintenance && !exitServer.isDisabled)) {
            binding.exitFlag.clearColorFilter()
        } else {
            val colormatrix = ColorMatrix()
            colormatrix.setSaturation(0f)
            val grayscale = ColorMatrixColorFilter(colormatrix)

            binding.exitFlag.colorFilter = grayscale
        }
        binding.addFavoriteButton.takeIf(Objects::nonNull)?.setText(
            if (server?.isFavorite == true) R.string.Servers_RemoveFromFavorites else R.string.Servers_AddToFavorites,
        )

        binding.starIcon.setImageResource(
            if (server?.isFavorite == true) R.drawable.star_active else R.drawable.star,
        )

        binding.deleteButton.setText(R.string.NewMultihopVpn_Delete)
        binding.deleteButton.paintFlags =
            binding.deleteButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // The default button is dimmed to 20% opacity when this pair is already the selected
        // server.
        if (server?.isSelectedServer == true) {
            binding.defaultButton.alpha = 0.2f
            binding.defaultButton.setText(R.string.Servers_CurrentDefault)
            binding.serverIcon.setTextColor(ContextCompat.getColor(context, R.color.blue_dark))
        } else {
            binding.defaultButton.alpha = 1f
            binding.defaultButton.setText(R.string.Servers_SelectAsDefault)
            binding.serverIcon.setTextColor(Color.parseColor("#DADADA"))
        }

        binding.connectButton.setText(R.string.UI_Tray_Connect)
        binding.deleteButton.setText(R.string.NewMultihopVpn_Delete)
        // Disconnect is shown only while the VPN is connected and this server's id matches the
        // quick server, or the current server when no quick server is set. The early return keeps
        // that label from being reset below.
        if (MyApplication.isVpnConnected) {
            if (server?.id == (AppState.getQuickServer()?.id ?: AppState.getServer().id)) {
                binding.connectButton.setText(R.string.UI_Tray_Disconnect)
                return
            }
        }
        binding.connectButton.setText(R.string.UI_Tray_Connect)
    }

    /**
     * This uses hideView rather than close, so focus is not handed back to focusedView after a
     * connect.
     */
    internal fun connectClicked() {
        server?.let { server ->
            listener?.connectClicked(server)
        }
        hideView()
    }

    internal fun deleteServer() {
        // Unlike connect, deletion goes through close(), so focus returns to focusedView.
        listener?.deleteClicked(server!!)
        close()
    }

    internal open fun selectAsDefault() {
        // The button and icon are updated right away, without a full setupLabels pass, and the
        // listener is told which server should become the default.
        server?.let { server ->
            // A selected server that is neither the default nor unlimited-free falls back to the default server
            if (server.isSelectedServer && (!server.isSelectedServer || !server.isDefaultServer && !server.isUnlimitedFree)) {
                binding.defaultButton.alpha = 1f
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

    internal fun addToFavorites() {
        server?.let { server ->
            listener?.onFavoritesClick(server)
        }
        // Labels are redrawn even when there is no server or listener, so the star and favorite
        // text follow whatever isFavorite holds after the listener ran.
        setupLabels()
    }
}
