/*
 * Supplies three server-list pages to a ViewPager: all servers, streaming servers and multihop
 * servers. The pages are created in the constructor and kept in a map by position. instantiateItem
 * then replaces each entry with the fragment the FragmentManager actually returns, which may be a
 * restored instance, so the map points to the page that is attached.
 */
package com.android.vpn.adapters

import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.android.vpn.fragments.AllServersFragment
import com.android.vpn.fragments.MultihopServersFragment
import com.android.vpn.fragments.ServersBaseFragment
import com.android.vpn.fragments.StreamServersFragment

import java.util.LinkedHashMap

/**
 * Adapter managing the server list fragment pages.
 */
class ServersPagerAdapter (fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * The keys are 0 to 2, so getCount is 3 and getItem's !! holds for any position in range.
     */
    private val fragmentsByPosition: MutableMap<Int, ServersBaseFragment> = LinkedHashMap()

    init {
        fragmentsByPosition[0] = AllServersFragment()
        fragmentsByPosition[1] = StreamServersFragment()
        fragmentsByPosition[2] = MultihopServersFragment()
    }

    override fun getCount(): Int {
        return fragmentsByPosition.size
    }

    override fun getItem(position: Int): ServersBaseFragment {
        return fragmentsByPosition[position]!!
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Every page created here is a ServersBaseFragment, and the !! fails for any other type.
        val fragment = (super.instantiateItem(container, position) as? ServersBaseFragment)!!
        fragmentsByPosition[position] = fragment
        return fragment
    }
}
