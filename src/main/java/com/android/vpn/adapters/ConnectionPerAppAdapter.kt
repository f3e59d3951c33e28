/*
 * Shows a list of AppWrapper entries in a RecyclerView and passes taps on a row to an optional
 * listener. onCreateViewHolder builds each row in code as a ConnectionPerAppItemList with
 * full-width, content-height layout params. onBindViewHolder then hands the item at that position
 * to AppViewHolder, which fills the row and wires its click.
 */
package com.android.vpn.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.adapters.items.ConnectionPerAppItemList
import com.android.vpn.models.wrappers.AppWrapper

class ConnectionPerAppAdapter(
    recyclerView: RecyclerView,
    private val itemClickListener: OnItemClickListener?
) : BaseListAdapter<AppWrapper>(recyclerView) {

    fun interface OnItemClickListener {
        fun onItemSelected(appWrapper: AppWrapper?)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AppViewHolder)?.bind(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val connectionPerAppItemList = ConnectionPerAppItemList(context)
        connectionPerAppItemList.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return AppViewHolder(connectionPerAppItemList)
    }

    inner class AppViewHolder(private var itemList: ConnectionPerAppItemList) :
        RecyclerView.ViewHolder(itemList) {

        fun bind(position: Int, appWrapper: AppWrapper) {
            itemList.bindData(appWrapper)
            itemList.tag = position
            // The click listener is set again on every bind, so a recycled row reports the item it
            // shows now rather than the one it held before.
            itemList.setOnClickListener { view ->
                onItemClick(appWrapper)
            }
        }

        private fun onItemClick(appWrapper: AppWrapper) {
            itemClickListener?.onItemSelected(appWrapper)
        }
    }
}
