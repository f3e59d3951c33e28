/*
 * Single-choice list of ConnectionNotification values, each shown in a NotificationItemList view.
 * The selection starts as the constructor argument and lives in mSelectedNotification. Clicking a
 * different row stores the new value and clears the old row's selected state if that row is on
 * screen. It then marks the clicked row and notifies the listener. Clicking the row that is
 * already selected does nothing.
 */
package com.android.vpn.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.adapters.items.NotificationItemList
import com.android.vpn.models.ConnectionNotification

class ConnectionNotificationAdapter(context: RecyclerView,
                                    private var mSelectedNotification: ConnectionNotification?
) : BaseListAdapter<ConnectionNotification>(context) {

    private var onItemClickListener: OnItemClickListener? = null
    private var selectedNotification: ConnectionNotification?
        get() {
            return mSelectedNotification
        }
        set(item) {
            mSelectedNotification = item
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            holder.bind(position, getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is created in code without a parent, so it is given full-width, wrap-height
        // RecyclerView layout params here.
        val itemList = NotificationItemList(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        return NotificationViewHolder(itemList)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    inner class NotificationViewHolder(val itemList: NotificationItemList) : RecyclerView.ViewHolder(itemList) {

        fun bind(position: Int, item: ConnectionNotification?) {
            itemList.bindData(item)
            itemList.tag = position
            // Items must be non-null, because a null item throws here; selection is compared with
            // equals.
            itemList.isSelected = item!! == selectedNotification
            itemList.setOnClickListener {
                val oldNotification = selectedNotification
                selectedNotification = item
                if (selectedNotification != oldNotification) {
                    val oldPosition = getItemPosition(oldNotification)
                    // A negative position skips clearing, so there is no old row to update.
                    if (oldPosition >= 0) {
                        // This is null for rows that are off screen; those rows get their correct
                        // state from bind when they are shown again.
                        val holder = recyclerView.findViewHolderForAdapterPosition(oldPosition)
                        holder?.itemView?.isSelected = false
                    }
                    itemList.isSelected = true
                    onItemClickListener?.onItemSelected(item)
                }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemSelected(notification: ConnectionNotification)
    }
}
