/*
 * Shows message responses as full-width MessageListItem rows. Each bind passes the adapter's
 * current listener to the row, so a listener set after rows are shown reaches them only when they
 * are bound again.
 */
package com.android.vpn.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.vpn.adapters.items.MessageListItem
import com.android.vpn.models.responses.MessageResponse

class MessagesAdapter(recyclerView: RecyclerView) : BaseListAdapter<MessageResponse>(recyclerView) {

  /**
   * Receives the actions of every row; rows get whatever value it holds at bind time.
   */
  var listener: MessageListItem.MessageAction? = null

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as? MessageViewHolder)?.bind(position, getItem(position))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return MessageViewHolder(MessageListItem(context).apply {
      layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    })
  }

  inner class MessageViewHolder(bindData: MessageListItem) : RecyclerView.ViewHolder(bindData) {

    private var listItem: MessageListItem? = null

    init {
      this.listItem = bindData
    }

    /**
     * The item may be null here; the position is kept as the row's tag.
     */
    fun bind(position: Int, messageResponse: MessageResponse?) {
      listItem!!.bindData(messageResponse)
      listItem!!.tag = position
      listItem!!.setListener(listener)
    }
  }
}
