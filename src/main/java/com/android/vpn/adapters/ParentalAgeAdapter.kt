package com.android.vpn.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.vpn.adapters.items.ParentalAgeItem
import com.android.vpn.models.ParentalAge

/**
 * Extends [BaseListAdapter] and implements an adapter to display the parental age list. It
 * uses a [ParentalAgeViewHolder] for binding each item.
 *
 */
class ParentalAgeAdapter(
    recyclerView: RecyclerView,
    private var selectedAge: ParentalAge?
) : BaseListAdapter<ParentalAge>(
    recyclerView
) {
    private var listener: OnItemClickListener? = null

    /**
     * A custom click listener interface for handling parental age selection events.
     */
    interface OnItemClickListener {
        /**
         * Called when the user selects a parental age.
         *
         * @param parentalAge The selected parental age.
         */
        fun onItemSelected(parentalAge: ParentalAge)
    }

    /**
     * Creates an adapter for the parental age list.
     *
     * @param recyclerView A `RecyclerView`.
     * @param selectedAge Stores the selected object.
     */
    init {
        this.selectedAge = selectedAge
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ParentalAgeViewHolder) {
            // Throws if there is no item at this position.
            val item: ParentalAge = getItem(position)!!
            holder.bindItem(position, item)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = ParentalAgeItem(
            context
        )
        item.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ParentalAgeViewHolder(item)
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
     * Inner ViewHolder class to bind parental age item to the parent view.
     */
    inner class ParentalAgeViewHolder(bindData: ParentalAgeItem) : RecyclerView.ViewHolder(bindData) {
        private var item: ParentalAgeItem = bindData

        fun bindItem(position: Int, age: ParentalAge) {
            item.bindData(age)
            item.setTag(position)
            // Selection is matched by the age value, not by object identity.
            item.setSelected(selectedAge != null && age.age == selectedAge!!.age)
            item.setOnClickListener { v: View? ->
                val old: ParentalAge? = selectedAge
                selectedAge = age
                // Tapping the row that is already selected changes nothing and does not notify the
                // listener.
                if (selectedAge != old) {
                    // The previous row is cleared only if it has a valid position. Its holder is
                    // null when it is off screen. In that case the row is corrected when it is
                    // next bound, by the age comparison above.
                    val oldPosition: Int = getItemPosition(old)
                    if (oldPosition >= 0) {
                        val oldHolder: RecyclerView.ViewHolder? =
                            recyclerView.findViewHolderForAdapterPosition(oldPosition)
                        oldHolder?.itemView?.isSelected = false
                    }
                    // The listener is told only after both rows' selected states have been
                    // updated.
                    item.setSelected(true)
                    if (listener != null) {
                        listener!!.onItemSelected(age)
                    }
                }
            }
        }
    }
}
