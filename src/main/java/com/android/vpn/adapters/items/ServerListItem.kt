/*
 * Draws one VPN server row and sends its taps to an OnServerAction listener. bindData takes a
 * VpnServer and sets the flag, the greyed state, the description, the expand arrow, the favourite
 * star, the active-server marker, the ping and spinner, a notice label, speed visuals and the
 * typeface. It also writes the repository's latest ping back into the model. The tap handlers read
 * the fields server and index from the last bind. The arrow handler changes the glyph itself
 * before telling the listener. Set listener, favoritesScreen and expanded before calling bindData,
 * because bindData reads them.
 */
package com.android.vpn.adapters.items

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.databinding.ServerListViewBinding
import com.android.vpn.fragments.AllServersFragment
import com.android.vpn.models.VpnServer
import com.android.vpn.repositories.PingRepository
import com.android.vpn.utils.ImageUtil

@Suppress("SameParameterValue")
open class ServerListItem @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Internal so that subclasses such as ServerChildItem can change child views directly.
     */
    internal var binding: ServerListViewBinding
    var server: VpnServer? = null
    /**
     * Position passed back through onArrowClick. The owner must keep it current.
     */
    var index = 0
    /**
     * Only read by bindData to pick the arrow glyph. toggleArrow does not change it.
     */
    var expanded = false
    var listener: OnServerAction? = null
    /**
     * When true, the expand arrow is hidden even for servers that have children.
     */
    var favoritesScreen = false

    init {
        val inflater = LayoutInflater.from(context)
        binding = ServerListViewBinding.inflate(inflater, this, true)

        val item = this
        binding.arrow.setOnClickListener { v: View -> handleArrowClick(item, v) }
        binding.root.setOnClickListener { v: View -> handleRowClick(item, v) }
        binding.starIcon.setOnClickListener { v: View -> handleFavoriteClick(item, v) }
    }

    @SuppressLint("SetTextI18n")
    open fun bindData(vpnServer: VpnServer?) {
        // Stored before the null check, so binding null clears the server and makes the tap
        // handlers do nothing.
        server = vpnServer
        vpnServer ?: return
        // A flag of 0 means there is no bundled drawable, so the flag image is loaded by country
        // code instead, using an empty code when that is null.
        if (vpnServer.getFlag() == 0) {
            ImageUtil.loadFlag(context, binding.imageView, vpnServer.countryCode ?: "")
        } else {
            binding.imageView.setImageResource(vpnServer.getFlag())
        }

        // Unavailable, maintenance or disabled servers get a zero-saturation filter on the flag
        // and fixed colours on the text.
        if (!vpnServer.isAvailable || vpnServer.isInMaintenance || vpnServer.isDisabled) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            binding.imageView.colorFilter = filter
            binding.description.setTextColor(Color.parseColor("#b0b0b0"))
            binding.serverName.setTextColor(Color.parseColor("#b0b0b0"))
        } else {
            binding.imageView.clearColorFilter()
            binding.description.setTextColor(ContextCompat.getColor(context, R.color.light_gray_color))
            binding.serverName.setTextColor(ContextCompat.getColor(context, R.color.server))
        }

        binding.serverName.text = vpnServer.displayName
        if (vpnServer.description.isNullOrEmpty()) {
            binding.description.visibility = GONE
            binding.description.text = ""
        } else {
            binding.description.visibility = VISIBLE
            binding.description.text = vpnServer.description
        }

        // With no expandable children, D-pad right jumps to servers_tab. Otherwise it stops on the
        // arrow first.
        if (vpnServer.children == null || vpnServer.children!!.isEmpty() || favoritesScreen) {
            binding.arrow.visibility = GONE
            binding.root.nextFocusRightId = R.id.servers_tab
        } else {
            binding.arrow.visibility = VISIBLE
            binding.root.nextFocusRightId = binding.arrow.id
        }

        if (vpnServer.isFavorite) {
            binding.starIcon.setImageResource(R.drawable.star_active)
        } else {
            binding.starIcon.setImageResource(R.drawable.star)
        }

        // The marker shows for the current server. When the listener is AllServersFragment, it
        // also shows for a parent whose child is the current server. Example: the current id is a
        // child of server X, so row X shows the marker on that screen only.
        if ((vpnServer.id != AppState.getServer().id)
            && (listener !is AllServersFragment || !isActiveInChildren(vpnServer))
        ) {
            binding.activeIcon.visibility = GONE
            binding.activeIcon.text = ""
        } else {
            binding.activeIcon.text = "\uf3c5"
            binding.activeIcon.visibility = VISIBLE
        }

        if (expanded) {
            binding.arrow.text =  "\ue903"
        } else {
            binding.arrow.text = "\ue901"
        }

        // Each bind reads the newest cached ping into the model.
        vpnServer.ping = PingRepository.instance.getPing(vpnServer)

        // Only 1 to 999 ms is shown. Example: 180 is not below 100 but is below 250, so it reads
        // "180 ms" in the middle colour.
        if (vpnServer.ping >= 1 && vpnServer.ping < 1000) {
            binding.ping.text = vpnServer.ping.toString() + " " + context.getString(R.string.Servers_ms)
            binding.ping.visibility = VISIBLE

            if (vpnServer.ping < 100) {
                binding.ping.setTextColor(Color.parseColor("#8CC63F"))
            } else if (vpnServer.ping < 250) {
                binding.ping.setTextColor(Color.parseColor("#F6931D"))
            } else {
                binding.ping.setTextColor(Color.parseColor("#D82631"))
            }

            binding.progressBar.visibility = GONE
        } else {
            // A spinner shows only for an unmeasured ping (0) while a ping round is running, and
            // never for default, custom, stream or noPing servers.
            if (vpnServer.ping == 0L && PingRepository.instance.pingInProgress) {
                if (vpnServer.isDefaultServer || vpnServer.isCustomServer || vpnServer.isStream || vpnServer.noPing) {
                    binding.progressBar.visibility = GONE
                } else {
                    binding.progressBar.visibility = VISIBLE
                }
            } else {
                binding.progressBar.visibility = GONE
            }

            binding.ping.text = ""
            binding.ping.visibility = GONE
        }

        // Only one notice is shown, chosen in this order: maintenance, then decommission, then
        // preferred, then best effort.
        if (vpnServer.isInMaintenance) {
            binding.yellowNotice.visibility = VISIBLE
            binding.yellowNotice.setText(R.string.Servers_Maintenance)
        } else if (vpnServer.decommission) {
            binding.yellowNotice.visibility = VISIBLE
            binding.yellowNotice.setText(R.string.Servers_Decomission)
        } else if (vpnServer.isPreferred) {
            binding.yellowNotice.visibility = VISIBLE
            binding.yellowNotice.setText(R.string.Servers_Preferred)
        } else if (vpnServer.isBestEffort) {
            binding.yellowNotice.visibility = VISIBLE
            binding.yellowNotice.setText(R.string.Servers_BestEffort)
        } else {
            binding.yellowNotice.visibility = GONE
        }

        // speedVisuals holds the label text, an icon drawable and a colour resource.
        vpnServer.speedVisuals?.let {
            binding.speedText.text = it.first
            binding.speedIcon.setImageResource(it.second)
            binding.speedText.setTextColor(ContextCompat.getColor(context, it.third))
            binding.speed.visibility = VISIBLE
        } ?: run {
            binding.speed.visibility = GONE
        }

        if (vpnServer.isBold) {
            // A Typeface is created from assets on every bind.
            val tf = Typeface.createFromAsset(context.assets, "fonts/OpenSans-Bold.ttf")
            binding.serverName.typeface = tf
        } else {
            val tf = Typeface.createFromAsset(context.assets, "fonts/OpenSans-Regular.ttf")
            binding.serverName.typeface = tf
        }
    }

    private fun isActiveInChildren(vpnServer: VpnServer): Boolean {
        if (vpnServer.children != null) {
            for (child in vpnServer.children!!) {
                if (child.id == AppState.getServer().id) {
                    return true
                }
            }
        }
        return false
    }

    private fun notifyFavoritesClick() {
        server?.let { listener?.onFavoritesClick(it) }
    }

    private fun toggleArrow() {
        // Flips between the two arrow glyphs used by bindData. The next bind resets the glyph from
        // expanded.
        if (binding.arrow.text?.toString().equals("\ue903")) {
            binding.arrow.text = "\ue901"
        } else {
            binding.arrow.text = "\ue903"
        }
        listener?.onArrowClick(index)
    }

    private fun notifyClick() {
        // Taps are ignored until a non-null server has been bound.
        if (server != null) listener?.onClick(server!!)
    }

    interface OnServerAction {
        fun onArrowClick(index: Int)

        fun onClick(server: VpnServer)

        fun onFavoritesClick(server: VpnServer)
    }

    companion object {
        private fun handleArrowClick(item: ServerListItem, v: View) = item.toggleArrow()

        private fun handleRowClick(item: ServerListItem, v: View) = item.notifyClick()

        private fun handleFavoriteClick(item: ServerListItem, v: View) = item.notifyFavoritesClick()
    }
}
