/*
 * Shows VPN servers in a spinner and narrows them with a text search. The adapter keeps a private
 * copy of the full server list, and its Filter runs ServersUtils.search over that copy. It then
 * swaps the adapter's displayed items for the matches, or back to every server when the query is
 * empty. getView reuses row views through a tag-stored ItemRowHolder and greys out the flag of
 * servers that are in maintenance or disabled.
 */
package com.android.vpn.adapters

import android.content.Context
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import com.android.vpn.R
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.ServersUtils
import com.android.vpn.vpn.VpnUtil

/**
 * Implements an [ArrayAdapter] for populating a spinner with VPN server locations that support
 * multihop.
 *
 */
class MultihopSpinnerAdapter(context: Context, servers: List<VpnServer>) : ArrayAdapter<VpnServer>(
    context,
    0,
    ArrayList(
        servers
    )
) {
    /**
     * Full list that every search runs against. The superclass gets its own ArrayList copy, so
     * clear() in publishResults never empties this list.
     */
    private var servers: List<VpnServer> = servers
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    override fun getFilter(): Filter {
        return filter
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only publishResults touches the adapter's items.
     */
    private val filter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val oReturn = FilterResults()
            // A null or empty query yields null values rather than an empty list, and
            // publishResults treats that as a request to show every server.
            if (constraint != null && constraint.isNotEmpty()) {
                val list: List<VpnServer> =
                    ServersUtils.search(servers, constraint.toString())
                oReturn.values = list
                oReturn.count = list.size
            } else {
                oReturn.values = null
                oReturn.count = 0
            }
            return oReturn
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // The old items are dropped first so matches replace the list rather than pile up. For
            // example, after typing and then clearing the query, the results are null and all
            // servers return.
            clear()
            if (results.values != null) {
                addAll(results.values as ArrayList<VpnServer>)
            } else {
                addAll(ArrayList(servers))
            }
            notifyDataSetChanged()
        }

        // Gives the text used for a chosen result, which is an empty string when displayName is
        // null.
        override fun convertResultToString(resultValue: Any): String {
            return (resultValue as VpnServer).displayName ?: ""
        }
    }

    init {
        this.servers = servers
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView: View
        val holder: ItemRowHolder
        // A new row is inflated once and its holder is stored in the tag; recycled rows read the
        // holder back, so child views are looked up only on inflation.
        if (convertView == null) {
            val mInflater = layoutInflater
            rowView = mInflater.inflate(R.layout.multihop_spinner_item, parent, false)
            holder = ItemRowHolder(rowView)
            rowView!!.tag = holder
        } else {
            rowView = convertView
            holder = rowView.tag as ItemRowHolder
        }
        val holderFlagView = holder.flagView
        holderFlagView.setImageResource(
            VpnUtil.getVpnCountryFlag(
                getItem(position)?.countryCode ?: ""
            )
        )
        val item = getItem(position)
        val item2 = getItem(position)
        // Saturation 0 turns the flag grey when the server is in maintenance or disabled. The else
        // branch is needed because a recycled row may still carry the grey filter from an earlier
        // item.
        if (item != null && item.isInMaintenance || item2 != null && item2.isDisabled) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter: ColorFilter = ColorMatrixColorFilter(matrix)
            holderFlagView.colorFilter = filter
        } else {
            holderFlagView.clearColorFilter()
        }
        val holderServerNameView = holder.nameView
        holderServerNameView.text = getItem(position)?.localizeName
        val holderDescriptionView = holder.descriptionView
        holderDescriptionView.text = getItem(position)?.description
        // The description takes no space when it is null or empty.
        holderDescriptionView.visibility =
            if (holderDescriptionView.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
        return rowView!!
    }

    /**
     * Caches the row's three child views. A null view or a layout lacking any of these ids makes
     * the cast throw.
     */
    class ItemRowHolder(view: View?) {
        val flagView: ImageView
        val descriptionView: TextView
        val nameView: TextView

        init {
            flagView = view?.findViewById<ImageView>(R.id.image_view) as ImageView
            nameView = view?.findViewById<TextView>(R.id.server_name) as TextView
            descriptionView = view?.findViewById<TextView>(R.id.description) as TextView
        }
    }
}
