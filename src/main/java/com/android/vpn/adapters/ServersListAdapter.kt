/*
 * Feeds an ExpandableListView from one flat list in which each group is either a VpnServer or a
 * header String, and server groups expand into their children. getGroupType sorts each group into
 * one of three row kinds: a plain server, a server with an exit server, or a header. getGroupView
 * builds or reuses the row for that kind and binds it. The first favoritesCount groups count as
 * favorites: they report no children and their rows get the favorites flag. setServerList swaps in
 * a copy of the list and redraws, while favoritesCount is set on its own and read at each call.
 */
package com.android.vpn.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.vpn.R
import com.android.vpn.adapters.items.MultihopServerItem
import com.android.vpn.adapters.items.ServerChildItem
import com.android.vpn.adapters.items.ServerListItem
import com.android.vpn.models.VpnServer
import com.android.vpn.views.tooltip.TooltipUtils

import java.util.ArrayList

/**
 * Server list adapter where each group is a server or a header title and each
 * child inside a server group is one of that server's children.
 */
class ServersListAdapter(private val activity: Activity,
                         private val listener: ServerListItem.OnServerAction,
                         private val listView: ExpandableListView) : BaseExpandableListAdapter()
{

    /**
     * List of groups:
     * Each group is either a [VpnServer] instance or a header title [String].
     * The children of a server group are [VpnServer.children]
     */
    private var serverList: List<Any> = ArrayList()

    /**
     * Number of leading groups treated as favorites; with 3, groups 0 to 2 never expand and draw
     * with favoritesScreen set to true.
     */
    var favoritesCount = 0

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val server = serverList[groupPosition] as VpnServer
        // Reached only for positions that getChildrenCount allowed, and a nonzero count there
        // requires a VpnServer past the favorites with non-null children, so the cast and !! hold
        // in that case.
        return server.children!![childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // The id is the product of the two positions, so group 2 child 3 and group 3 child 2 both
        // give 6, and every child of group 0 gets 0; hasStableIds reports false.
        return (childPosition * groupPosition).toLong()
    }

    /**
     * Inflates a container view that displays all the possible [VpnServer.children].
     */
    @SuppressLint("ViewHolder", "InflateParams")
    override fun getChildView(groupPosition: Int,
                              childPosition: Int,
                              isLastChild: Boolean,
                              convertView: View?,
                              parent: ViewGroup): View {
        lateinit var v: View
        if (convertView == null) {
            // New child rows are full width and 50dp tall, converted to pixels.
            v = ServerChildItem(parent.context)
                    .apply {
                        layoutParams =
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                TooltipUtils.pxFromDp(50f).toInt())
                    }
        } else {
            v = convertView
        }
        // Children only ever get ServerChildItem rows here, so a reused view is rebound with this
        // position's server.
        if (v is ServerChildItem) {
            v.bindData(getChild(groupPosition, childPosition) as VpnServer)
            // The listener is assigned again on every bind, so recycled rows carry it as well.
            v.listener = listener
        }
        return v
    }

    /**
     * The group or parent is a [VpnServer] instance.
     * The [VpnServer.children] is the array storing how many nested [VpnServer] instances
     * the parent has.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (serverList[groupPosition] is VpnServer) {
            // The favorites check comes before the children lookup, so a favorite server with
            // children still reports 0.
            if (groupPosition < favoritesCount) {
                // Favorite servers are shown at the top and can't be expanded
                // or have nested elements.
                return 0
            }
            // Null children count as zero, which keeps the group from expanding.
            return (serverList[groupPosition] as VpnServer).children?.size ?: 0
        }
        return 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return serverList[groupPosition]
    }

    override fun getGroupCount(): Int {
        return serverList.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupTypeCount(): Int {
        // Must match the three values getGroupType returns (0, 1, 2); the list view reuses a
        // convertView only within the same type, and getGroupView relies on that for its class
        // checks.
        return 3
    }

    override fun getGroupType(groupPosition: Int): Int {
        // An exit server is checked first, so a VpnServer that has one gets type 2 rather than 0;
        // a header String casts to null and falls through to type 1.
        if ((serverList[groupPosition] as? VpnServer)?.exitServer != null) {
            return 2
        }
        return if (serverList[groupPosition] is VpnServer) 0 else 1
    }

    /**
     * Inflates the view displaying a VPN Server.
     */
    @SuppressLint("ViewHolder", "InflateParams")
    override fun getGroupView(groupPosition: Int,
                              isExpanded: Boolean,
                              convertView: View?,
                              parent: ViewGroup): View {
        lateinit var v: View
        if (convertView == null) {
            // The type chooses the row class: 0 builds ServerListItem, 2 builds
            // MultihopServerItem, and anything else inflates the header layout.
            if (getGroupType(groupPosition) == 0) {
                v = ServerListItem(parent.context)
                        .apply {
                            layoutParams =
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    TooltipUtils.pxFromDp(50f).toInt())
                        }
            } else if (getGroupType(groupPosition) == 2) {
                v = MultihopServerItem(parent.context)
                        .apply {
                            layoutParams =
                                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    TooltipUtils.pxFromDp(50f).toInt())
                        }
            } else {
                v = activity.layoutInflater.inflate(R.layout.server_header_item, parent, false)
            }
        } else {
            v = convertView
        }

        if (v is ServerListItem) {
            v.apply {
                // The favorites flag comes from position alone, and the expanded state is read
                // from the list view on each bind so the row shows it correctly.
                favoritesScreen = groupPosition < favoritesCount
                this.expanded = listView.isGroupExpanded(groupPosition)
                bindData(getGroup(groupPosition) as VpnServer)
                this.listener = this@ServersListAdapter.listener
                // index is set last, after the row has been bound.
                index = groupPosition
            }
        } else if (v is MultihopServerItem) {
            v.bindData(getGroup(groupPosition) as VpnServer)
            v.setListener(listener)
        } else {
            // Header rows take their title from the String group; a group that is not a String
            // leaves the title text null.
            v?.let {
                it.findViewById<TextView>(R.id.title)?.apply {
                    text = (getGroup(groupPosition)) as? String
                }
            }
        }
        return v
    }

    override fun hasStableIds(): Boolean {
        // Ids come from positions, so they shift whenever setServerList changes the list.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // No child row can be selected by the list itself.
        return false
    }

    /**
     * Update the list of servers to be displayed.
     */
    fun setServerList(serverList: List<Any>) {
        // Copying the list means later changes to the caller's list have no effect until this is
        // called again.
        this.serverList = ArrayList(serverList)
        notifyDataSetChanged()
    }

    companion object
}
