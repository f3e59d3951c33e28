/*
 * Lists VPN tunnel protocols and marks as selected the row whose name matches the protocol passed
 * to the constructor. A click stores the clicked protocol as the new selection and passes it to
 * the listener set through setOnItemClickListener.
 */
package com.android.vpn.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.vpn.adapters.items.InternetProtocolListItem
import com.android.vpn.models.VPNTunnelInternetProtocol

class InternetProtocolAdapter(context: RecyclerView, mSelectedProtocol: VPNTunnelInternetProtocol?) :
  BaseListAdapter<VPNTunnelInternetProtocol>(context) {

  private var listener: OnItemClickListener? = null

  /**
   * Set in init from the constructor argument and replaced by each click.
   */
  private var selectedProtocol: VPNTunnelInternetProtocol? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? InternetProtocolViewHolder)?.bind(position, getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return InternetProtocolViewHolder(InternetProtocolListItem(context).apply {
      layoutParams = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.MATCH_PARENT,
        RecyclerView.LayoutParams.WRAP_CONTENT
      )
    })
  }

  init {
    this.selectedProtocol = mSelectedProtocol
  }


  inner class InternetProtocolViewHolder(bindData: InternetProtocolListItem) : RecyclerView.ViewHolder(bindData) {

    private var listItem: InternetProtocolListItem? = null

    init {
      this.listItem = bindData
    }

    /**
     * Rows are matched by name, so two protocols with equal names look selected together. A click
     * only stores the choice and informs the listener, so rows keep their look until they are
     * bound again.
     */
    fun bind(position: Int, bindProtocol: VPNTunnelInternetProtocol?) {
      listItem!!.bindData(bindProtocol)
      listItem!!.tag = position
      listItem!!.setSelected(bindProtocol?.name == this@InternetProtocolAdapter.selectedProtocol?.name)
      listItem!!.setOnClickListener {
        // update selected protocol
        selectedProtocol = bindProtocol
        listener?.onItemSelected(bindProtocol)
      }
    }
  }

  fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
    this.listener = onItemClickListener
  }

  interface OnItemClickListener {
    fun onItemSelected(protocolType: VPNTunnelInternetProtocol?)
    fun onUpgradeSelected()
  }
}
