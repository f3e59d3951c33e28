/*
 * Fills the Multihop tab's expandable list. The list starts with an uppercase tab header and then
 * the multihop servers sorted by name. Users who cannot use multihop get a dummy list and no "add"
 * footer. Search replaces the list with matches that have no header, collapses every group, hides
 * the footer and shows the no-results label when nothing matches. Clearing the search rebuilds the
 * full list.
 */
package com.android.vpn.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.utils.ServersUtils
import com.android.vpn.views.AppButton
import java.util.Collections
import java.util.Locale

/**
 * UI for the Multihop tab
 */
class MultihopServersFragment : ServersBaseFragment() {

    var footerView: View? = null

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The footer is created only for multihop users. Otherwise footerView stays null and the
        // visibility changes in search do nothing.
        if (AppState.getUser().canUseMultihop) {
            footerView = layoutInflater.inflate(R.layout.add_multihop_button, binding?.list, false)
            footerView?.apply {
                findViewById<AppButton>(R.id.addMultihop)?.apply {
                    text = "+ ${getString(R.string.NewMultihopVpn_Add)}"
                    setOnClickListener {
                        addMultihopClicked()
                    }
                }
            }

            binding?.list?.apply {
                addFooterView(footerView)
                setFooterDividersEnabled(false)
            }
        }
    }

    override fun search(text: String) {
        mainServerList.clear()

        if (text.isEmpty()) {
            updateServerList()
            footerView?.visibility = View.VISIBLE
        } else {
            // Groups are collapsed before the list is swapped, so no group index stays expanded
            // from the previous list.
            val count = adapter?.groupCount ?: 0

            for (position in 0 until count) {
                binding?.list?.collapseGroup(position)
            }

            mainServerList.addAll(ServersUtils.search(serverList, text))

            adapter?.setServerList(mainServerList)
            footerView?.visibility = View.GONE
        }

        if (mainServerList.isEmpty()) {
            binding?.noResults?.visibility = View.VISIBLE
        } else {
            binding?.noResults?.visibility = View.INVISIBLE
        }
    }

    override fun updateServerList(reloadLookup: Boolean) {
        // isLoading stops re-entrant rebuilds. The isAdded check is needed because getString below
        // requires an attached fragment.
        if (isLoading || !isAdded) {
            return
        }

        isLoading = true

        binding?.list?.visibility = View.VISIBLE

        serverList = if (AppState.getUser().canUseMultihop) {
            AppState.getMultihop()
        } else {
            ServersUtils.getDummyMultihop()
        }

        Collections.sort(serverList, ServersUtils.nameComparator)

        mainServerList.clear()
        // Locale.ROOT keeps the uppercase header the same on every device locale, including
        // locales with special casing rules such as Turkish.
        val tab = getString(R.string.NewMultihopVpn_Tab).uppercase(Locale.ROOT)
        mainServerList.add(tab)
        mainServerList.addAll(serverList)

        adapter?.setServerList(mainServerList)
        isLoading = false
    }
}
