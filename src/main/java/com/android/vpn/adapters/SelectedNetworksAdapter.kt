/*
 * Lists networks in a RecyclerView with two row kinds. AddNetworkWrapper items become view type 0,
 * an "Add" prompt row. All other items become swipe-reveal network rows with a delete action.
 * selectedPosition records the one row whose swipe layer is open: opening another row, tapping a
 * row, deleting or scrolling the list closes it. Selections and deletions go to
 * mOnItemClickListener, which setOnItemClickListener must set first, or they are ignored.
 */
package com.android.vpn.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.R
import com.android.vpn.adapters.items.NotificationItemList
import com.android.vpn.adapters.items.SelectedNetworkItemList
import com.android.vpn.models.wrappers.AddNetworkWrapper
import com.android.vpn.models.wrappers.NetworkWrapper
import com.android.vpn.views.SwipeRevealLayout

/**
 * Extends the [BaseListAdapter] class and implements an adapter for the Selected networks list.
 *
 */
class SelectedNetworksAdapter(recyclerView: RecyclerView) : BaseListAdapter<NetworkWrapper?>(
    recyclerView
) {
    /**
     * If an item is open and we scroll, closes it.
     *
     */
    fun closeOpenItem() {
        // findViewHolderForAdapterPosition returns null for -1 or for an off-screen position, so
        // in those cases nothing closes and selectedPosition stays unchanged.
        val holder: SelectedNetworkViewHolder? =
            recyclerView.findViewHolderForAdapterPosition(selectedPosition) as SelectedNetworkViewHolder?
        if (holder != null) {
            // Closes the open row's swipe layer and marks no row as open.
            holder.getItemView().close(true)
            selectedPosition = -1
        }
    }

    /**
     * Callback wrapper for item click operation.
     *
     */
    interface OnItemClickListener {
        /**
         * Called when a network item is selected.
         *
         *
         * @param network Selected network.
         */
        fun onItemSelected(network: NetworkWrapper?)

        /**
         * Called when a selected network item is deleted.
         *
         *
         * @param position Selected item to be deleted.
         */
        fun onItemDeleted(position: Int)
    }

    /**
     * ViewHolder class to bind notification view with network data.
     *
     */
    inner class NotificationViewHolder(bindData: NotificationItemList) : RecyclerView.ViewHolder(bindData) {
        private var item: NotificationItemList = bindData

        fun bindItem(wrapper: AddNetworkWrapper?) {
            // The label joins the localized Common_Add string and the SSID in quotes; for an SSID
            // of Home it reads Add "Home".
            if (item.binding != null && item.binding!!.rootView != null) {
                item.binding!!.rootView.text =
                    item.binding!!.rootView.context.getString(R.string.Common_Add) + " \"" + wrapper?.ssid + "\""
            }
            if (item.binding != null && item.binding!!.rootView != null) {
                // Tapping the prompt reports the AddNetworkWrapper itself as the selected network.
                item.binding!!.rootView.setOnClickListener { v: View? ->
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener!!.onItemSelected(wrapper)
                    }
                }
            }
        }
    }

    /**
     * ViewHolder class to bind [SelectedNetworkItemList] with data of type [NetworkWrapper].
     *
     */
    inner class SelectedNetworkViewHolder(bindData: SelectedNetworkItemList) :
        RecyclerView.ViewHolder(bindData) {
        private var item: SelectedNetworkItemList = bindData

        /**
         * Getter for [.item].
         *
         * @return [SelectedNetworkItemList] item.
         */
        fun getItemView(): SelectedNetworkItemList {
            return item
        }

        fun bindItem(position: Int, wrapper: NetworkWrapper?) {
            // Rows of this kind need a non-null wrapper, because the !! throws on a null item.
            item.bindData(wrapper!!)
            item.setTag(position)
            // The swipe listener from the row's previous binding is removed here and a new one is
            // attached at the end, so callbacks tied to the old position are not active while the
            // row is rebound.
            item.setEventListener(null)
            // Selection is reported only when this row is not the one with its swipe layer open.
            // Either way, any open row is then closed.
            item.mMainView.setOnClickListener { v: View? ->
                if (selectedPosition != position && mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemSelected(wrapper)
                }
                closeOpenItem()
            }
            // The position reported on delete is the one captured when the row was bound.
            item.setDeleteListener { v: View? ->
                if (mOnItemClickListener != null) {
                    closeOpenItem()
                    selectedPosition = -1
                    mOnItemClickListener!!.onItemDeleted(position)
                }
            }
            // Keeps at most one row open. If row 2 is open and row 5 is swiped open, row 2 closes
            // and selectedPosition becomes 5.
            item.setEventListener(object : SwipeRevealLayout.EventListener {
                override fun onOpen(item: SwipeRevealLayout) {
                    if (selectedPosition != position) {
                        closeOpenItem()
                    }
                    selectedPosition = position
                }

                // While a row is being dragged, any other open row closes and no row counts as
                // open.
                override fun onScroll(item: SwipeRevealLayout) {
                    if (selectedPosition != position) {
                        closeOpenItem()
                    }
                    selectedPosition = -1
                }

                // Nothing is needed here, because the open/click/delete paths and the scroll
                // listener already reset selectedPosition.
                override fun onClose(item: SwipeRevealLayout) {
                }
            })
        }
    }

    // Adapter position of the currently opened item, or -1 if none is open.
    private var selectedPosition = -1

    /**
     * Null until setOnItemClickListener is called; while null, taps and deletes do nothing.
     */
    internal var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Creates an adapter for the selected notification list.
     *
     * @param recyclerView A `RecyclerView`.
     */
    init {
        // Any scroll of the list closes the open row, so a revealed delete action does not stay
        // open as the list moves.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                closeOpenItem()
            }
        })
    }

    public override fun getItemViewType(position: Int): Int {
        // Type 0 marks AddNetworkWrapper rows; type 1 covers everything else, including null
        // items.
        return if (getItem(position) is AddNetworkWrapper) 0 else 1
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectedNetworkViewHolder) {
            val notification: NetworkWrapper? = getItem(position)
            holder.bindItem(position, notification)
        } else if (holder is NotificationViewHolder) {
            // This cast matches because NotificationViewHolder is created only for type 0, which
            // getItemViewType gives only to AddNetworkWrapper items.
            holder.bindItem(getItem(position) as AddNetworkWrapper)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Prompt rows are built in code at full width. Network rows are inflated from
        // selected_network_item, whose root must be a SelectedNetworkItemList, and init(context)
        // is called on it before it is wrapped in a holder.
        if (viewType == 0) {
            val teamItem: NotificationItemList = NotificationItemList(parent.context)
            teamItem.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            return NotificationViewHolder(teamItem)
        }
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.selected_network_item, parent, false)
        val networkItem: SelectedNetworkItemList = v as SelectedNetworkItemList
        networkItem.init(parent.context)
        return SelectedNetworkViewHolder(networkItem)
    }


    /**
     * for handling item click event with callback.
     *
     * @param onItemClickListener an [OnItemClickListener] interface instance.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }
}
