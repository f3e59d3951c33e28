/*
 * Provides the main tab pages: VPN, servers and settings, plus an IP-check page on TV builds. The
 * fragments come from UIElements and are kept in a map by position. instantiateItem replaces each
 * entry with the fragment actually attached. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
 * visible page is resumed.
 */
package com.android.vpn.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.android.vpn.constants.UIElements
import com.android.vpn.utils.BuildUtil

import java.util.LinkedHashMap

/**
 * The tab bar page adapter.
 */
class TabBarPagerAdapter(fm: FragmentManager, val context: Context)
    : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragmentsByPosition: MutableMap<Int, Fragment> = LinkedHashMap()

    init {
        fragmentsByPosition[0] = UIElements.vPNFragment
        fragmentsByPosition[1] = UIElements.serversFragment
        fragmentsByPosition[2] = UIElements.settingsFragment
        // getCount is 4 on TV builds and 3 otherwise, so the IP-check tab exists only there.
        if (BuildUtil.isTVBuild) {
            fragmentsByPosition[3] = UIElements.iPCheckFragment
        }
    }

    override fun getCount(): Int {
        return fragmentsByPosition.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentsByPosition[position]!!
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Any attached fragment is accepted, and the plain cast throws if the result is not a
        // Fragment.
        val fragment = super.instantiateItem(container, position) as Fragment
        fragmentsByPosition[position] = fragment
        return fragment
    }
}
