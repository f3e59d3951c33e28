/*
 * Shows share targets (ResolveInfo) in a RecyclerView, one SocialShareItemList row for each.
 * onCreateViewHolder builds a full-width row, and onBindViewHolder passes the item at that
 * position to ItemHolder.bind. A click on a row reaches the listener registered with
 * setOnItemClickListener, which receives the ResolveInfo bound to that row.
 */
package com.android.vpn.adapters

import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.android.vpn.adapters.items.SocialShareItemList

/**
 * The adapter for a rendering a list of [ResolveInfo] objects that are used as a
 * recipient target when social sharing.
 */
class SocialShareAdapter(context: RecyclerView) : BaseListAdapter<ResolveInfo>(context) {
    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored until then.
     */
    private var itemClickListener: OnItemClickListener? = null

    /**
     * Holders of any other type are skipped by the as? cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ItemHolder)?.bind(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemHolder(SocialShareItemList(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        })
    }

    /**
     * The [RecyclerView.ViewHolder] that displays a [ResolveInfo] element.
     */
    inner class ItemHolder(var itemList: SocialShareItemList) :
        RecyclerView.ViewHolder(itemList) {

        private fun onItemClicked(adapter: SocialShareAdapter, info: ResolveInfo?, view: View) {
            // The listener is read when the click happens, so a listener set after binding still
            // receives clicks.
            adapter.itemClickListener?.onItemSelected(info)
        }

        fun bind(i: Int, info: ResolveInfo?) {
            itemList.bindData(info)
            // The tag records the adapter position that was bound.
            itemList.tag = i
            // The click handler is replaced on every bind and captures this bind's info, so a
            // recycled row reports its current item.
            itemList.setOnClickListener { view ->
                onItemClicked(this@SocialShareAdapter, info, view)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemSelected(resolveInfo: ResolveInfo?)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        itemClickListener = onItemClickListener
    }
}
