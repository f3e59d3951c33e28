package com.android.vpn.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.adapters.items.ProtocolItemList
import com.android.vpn.models.ProtocolType

/**
 * Extends [BaseListAdapter] and implements an adapter to display a protocol list. It uses
 * a [ProtocolViewHolder] for binding each item.
 *
 */
class ProtocolAdapter(context: RecyclerView, selectedProtocol: ProtocolType?) :
    BaseListAdapter<ProtocolType>(context) {
    /**
     * Set only in init in this class. Clicks handled by the item view do not change which row is
     * drawn as selected here.
     */
    private var selectedProtocol: ProtocolType?
    private var listener: OnItemClickListener? = null

    /**
     * Handles item selection and click events for the VPN protocol list.
     */
    interface OnItemClickListener {
        /**
         * Called when the user selects a VPN protocol.
         *
         * @param protocolType `ProtocolType` enum.
         */
        fun onItemSelected(protocolType: ProtocolType?)

        fun onUpgradeSelected()
    }

    /**
     * Creates an adapter for the protocol list.
     *
     * @param context A `RecyclerView`.
     * @param selectedProtocol Stores the selected protocol.
     */
    init {
        this.selectedProtocol = selectedProtocol
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProtocolViewHolder) {
            // The item may be null, and null is passed through to the row unchanged.
            val item: ProtocolType? = getItem(position)
            holder.bindItem(position, item)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = ProtocolItemList(
            context
        )
        item.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ProtocolViewHolder(item)
    }


    /**
     * for handling item click event with callback.
     *
     * @param onItemClickListener an OnItemClickListener interface instance.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.listener = onItemClickListener
    }

    /**
     * Inner ViewHolder class to bind protocol item to the parent view.
     */
    inner class ProtocolViewHolder(bindData: ProtocolItemList) : RecyclerView.ViewHolder(bindData) {
        private var item: ProtocolItemList = bindData
        fun bindItem(position: Int, protocolType: ProtocolType?) {
            // The listener is copied into each row when it is bound. Rows bound before
            // setOnItemClickListener keep the old value until they are bound again.
            this.item.listener = listener
            item.bindData(protocolType)
            item.setTag(position)
            // Uses equality, so a null item is shown as selected when no protocol is selected.
            item.setSelected(protocolType == selectedProtocol)
        }
    }
}
