/*
 * Pages through a caller-supplied list of walkthrough fragments in order; the page count is the
 * list size, and position indexes the list directly.
 */
package com.android.vpn.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Adapter showing the walkthrough screens.
 */
class WalkthroughPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>)
: FragmentPagerAdapter(fm) {

    override fun getCount() = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
