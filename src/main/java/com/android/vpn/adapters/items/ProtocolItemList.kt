/*
 * Draws one protocol choice in a list and passes taps to the ProtocolAdapter listener that the
 * owner assigns. bindData sets the label and picks one of two looks. If the user lacks WireGuard
 * access and the protocol is WireGuard, the text is disabled-grey and an upgrade button shows.
 * Otherwise the normal colour is used and the button is hidden. Row taps and upgrade taps go
 * through companion helpers to listener.onItemSelected and listener.onUpgradeSelected.
 */
package com.android.vpn.adapters.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.adapters.ProtocolAdapter
import com.android.vpn.databinding.ProtocolViewItemBinding
import com.android.vpn.models.ProtocolType

class ProtocolItemList @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {
    private val binding: ProtocolViewItemBinding
    var listener: ProtocolAdapter.OnItemClickListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Passing true attaches the inflated layout to this LinearLayout, so the binding's root is
        // a child of this view.
        binding = ProtocolViewItemBinding.inflate(inflater, this, true)
    }

    /**
     * Call this again whenever the user's WireGuard access may have changed, because the greyed or
     * normal state is only worked out here.
     */
    fun bindData(data: ProtocolType?) {
        data ?: return
        binding.protocolText.text = data.getName(context)

        if (!AppState.getUser().canUseWireGuard && data.isWireguard) {
            binding.protocolText.setTextColor(ContextCompat.getColor(context, R.color.grey_disabled))
            binding.upgradeButton.visibility = VISIBLE
        } else {
            binding.protocolText.setTextColor(ContextCompat.getColor(context, R.color.protocol_text_color))
            binding.upgradeButton.visibility = GONE
        }

        // A greyed WireGuard row still reports onItemSelected when tapped. The upgrade button is a
        // separate target.
        binding.root.setOnClickListener { onTypeClick(this, data, it) }
        binding.upgradeButton.setOnClickListener { onUpgradeClick(this, it) }
    }

    override fun setSelected(selected: Boolean) {
        // Selection swaps the background and gives the row focus. Deselecting only restores the
        // selector drawable and leaves focus where it is.
        binding.root.setBackgroundResource(if (selected) R.color.gray_light else R.drawable.selector_list_item)
        if (selected) {
            binding.root.requestFocus()
        }
    }

    companion object {
        private fun onTypeClick(list: ProtocolItemList, type: ProtocolType, v: View) {
            list.listener?.onItemSelected(type)
        }

        private fun onUpgradeClick(list: ProtocolItemList, v: View) {
            list.listener?.onUpgradeSelected()
        }
    }
}
