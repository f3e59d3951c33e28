/*
 * Shows a multihop pair, an entry server and its exit server, in one row and reports row and star
 * taps through OnServerAction. bindData stores the server, then fills each half in turn: flag,
 * name, optional description, and a grey look when that half is unavailable, in maintenance or
 * disabled. It then sets the favorite star and focus navigation, and marks the row when its id
 * matches AppState's current server. The click handlers from init read the stored server at tap
 * time, so taps do nothing until both a non-null server and a listener are set.
 */
package com.android.vpn.adapters.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.items.ServerListItem.OnServerAction
import com.android.vpn.databinding.MultihopServerItemBinding
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.ImageUtil

class MultihopServerItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) :
        LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Set by the owner through setListener; while null, both notify methods do nothing.
     */
    private var listener: OnServerAction? = null
    /**
     * Set on every bindData call, even to null, so a cleared row stops reporting taps.
     */
    private var server: VpnServer? = null
    /**
     * Inflated and attached during construction; because it is declared before init, its views
     * exist when init registers the click handlers.
     */
    private val binding: MultihopServerItemBinding = MultihopServerItemBinding.inflate(
        LayoutInflater.from(getContext()),
        this,
        true
    )
    fun setListener(listener: OnServerAction?) {
        this.listener = listener
    }

    @SuppressLint("SetTextI18n")
    fun bindData(vpnServer: VpnServer?) {
        server = vpnServer
        if (vpnServer == null) {
            return
        }
        // A flag id of 0 falls back to ImageUtil.loadFlag with the country code, using an empty
        // string when the code is null; any other value is used directly as a drawable resource.
        if (vpnServer.getFlag() == 0) {
            ImageUtil.loadFlag(
                context, binding.entryImageView,
                vpnServer.countryCode ?: ""
            )
        } else {
            binding.entryImageView.setImageResource(server!!.getFlag())
        }
        // With no exit server, the else branch passes resource 0, which leaves the exit image
        // empty.
        if (vpnServer.exitServer != null && vpnServer.exitServer!!.getFlag() == 0) {
            ImageUtil.loadFlag(
                    context, binding.exitImageView,
                    vpnServer.exitServer?.countryCode ?: ""
                    )
        } else {
            binding.exitImageView.setImageResource(vpnServer.exitServer?.getFlag() ?: 0)
        }
        binding.entryName.text = vpnServer.displayName
        binding.exitName.text = vpnServer.exitServer?.displayName
        // A null or empty description hides the view and blanks its text, so an earlier server's
        // description cannot remain visible.
        if (vpnServer.description != null && vpnServer.description!!.isNotEmpty()) {
            binding.entryDescription.visibility = VISIBLE
            binding.entryDescription.text = vpnServer.description
        } else {
            binding.entryDescription.visibility = GONE
            binding.entryDescription.text = ""
        }
        if (!vpnServer.exitServer?.description.isNullOrEmpty()) {
            binding.exitDescription.visibility = VISIBLE
            binding.exitDescription.text = vpnServer.exitServer?.description
        } else {
            binding.exitDescription.visibility = GONE
            binding.exitDescription.text = ""
        }
        // Any one of the three conditions greys the entry: saturation 0 turns the flag greyscale,
        // and the name and description get a fixed grey. The else branch restores the normal look,
        // which matters when the same view is bound again with a usable server.
        if (!vpnServer.isAvailable || vpnServer.isInMaintenance || vpnServer.isDisabled) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            binding.entryImageView.colorFilter = filter
            binding.entryDescription.setTextColor(Color.parseColor("#b0b0b0"))
            binding.entryName.setTextColor(Color.parseColor("#b0b0b0"))
        } else {
            binding.entryImageView.clearColorFilter()
            binding.entryDescription.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
            binding.entryName.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
        }
        // A missing exit server is shown as available
        if (vpnServer.exitServer?.isAvailable != false && vpnServer.exitServer?.isInMaintenance != true && vpnServer.exitServer?.isDisabled != true) {
            // The exit half is judged separately from the entry, so a usable exit keeps its colors
            // even when the entry is greyed.
            binding.exitImageView.clearColorFilter()
            binding.exitDescription.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
            binding.exitName.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
        } else {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            binding.exitImageView.colorFilter = filter
            binding.exitDescription.setTextColor(Color.parseColor("#b0b0b0"))
            binding.exitName.setTextColor(Color.parseColor("#b0b0b0"))
        }
        // Moving focus right from this row goes to the servers tab.
        binding.root.nextFocusRightId = (R.id.servers_tab)
        // The stored server equals vpnServer here, because a null was returned on above.
        if (server!!.isFavorite) {
            binding.starIcon.setImageResource(R.drawable.star_active)
        } else {
            binding.starIcon.setImageResource(R.drawable.star)
        }
        // Only ids are compared, so the marker shows for any server object whose id matches the
        // current server's, even if it is a different object.
        if (vpnServer.id == AppState.getServer().id) {
            // Icon-font glyph marking the active server
            binding.activeIcon.text = ("\uf3c5")
            binding.activeIcon.visibility = VISIBLE
        } else {
            // The glyph is hidden and also cleared, so only the active row carries it.
            binding.activeIcon.visibility = GONE
            binding.activeIcon.text = ("")
        }
    }

    /**
     * Called by the star icon's handler; it reports only when a server is bound and a listener is
     * set.
     */
    fun notifyFavoritesClick() {
        if (server != null && listener != null) {
            listener!!.onFavoritesClick(server!!)
        }
    }

    /**
     * Called by the row's handler under the same server-and-listener check as the star.
     */
    fun notifyClick() {
        if (server != null && listener != null) {
            listener!!.onClick(server!!)
        }
    }

    init {
        binding.root.setOnClickListener { v: View? -> notifyClick() }
        binding.starIcon.setOnClickListener { v: View? -> notifyFavoritesClick() }
    }
}
