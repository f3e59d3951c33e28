/*
 * Builds and searches an expandable server list whose rows mix section-header strings and
 * VpnServer entries. updateServerList sorts and filters the shared server data, adds the
 * all-countries section and then hands off to populateServerList. That call runs either directly
 * or later, when the lookup observer fires. populateServerList prepends the recommended, custom
 * and favorites sections, pushes the list to the adapter and re-expands groups shifted by the
 * change in favorites size. The isLoading flag is set at the start of a rebuild and cleared only
 * at its end, so a second rebuild cannot start while one is pending.
 */
package com.android.vpn.fragments

import android.os.Bundle
import android.view.View
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.views.SortView
import java.util.ArrayList
import java.util.Collections
import kotlin.math.max

open class AllServersFragment : ServersBaseFragment() {

    // region PROPERTIES

    var isSearching = false

    // endregion

    // region METHODS

    fun reExpandGroups(favoritesDifference: Int) {
        // Expanded indices are recorded before any collapse, so the shift applies to the old
        // positions.
        val positions = ArrayList<Int>()
        // Detached so these programmatic expansions don't trigger the fragment's own expand
        // callback; it is reattached at the end.
        binding?.list?.setOnGroupExpandListener(null)

        try {
            val count = adapter?.groupCount ?: 0
            for (i in 0 until count) {
                if (binding?.list?.isGroupExpanded(i) == true) {
                    positions.add(i)
                }
            }
            for (position in positions) {
                binding?.list?.collapseGroup(position)
            }
            for (position in positions) {
                // Example: groups 5 and 7 were open and favorites grew by 2 rows, so groups 7 and
                // 9 are opened instead.
                binding?.list?.expandGroup(position + favoritesDifference)
            }
        } catch (e: Exception) {}

        binding?.list?.setOnGroupExpandListener(this)
    }

    fun favoritesOffset(favoritesList: List<VpnServer>): Int {
        // Clamped to 0 because favoritesCount uses -1 to mean no favorites section.
        val prev = max(adapter?.favoritesCount ?: 0, 0)
        // The extra 1 counts the favorites header row; e.g. 3 favorites against a previous count
        // of 0 gives an offset of 4.
        var current = if (favoritesList.isNotEmpty()) favoritesList.size + 1 else 0
        return current - prev
    }

    fun populateServerList(serverLookup: List<VpnServer>?) {
        // A null or empty lookup keeps the previous recommended list.
        if (!serverLookup.isNullOrEmpty()) {
            recommendedList = serverLookup
        }

        if (AppState.getUser().skipRecommended) {
            recommendedList = emptyList()
        }

        // Sort type 2 sorts by ping
        val byPing = (sortView ?.selectedType == 2)
        if (recommendedList.isNotEmpty()) {
            if (byPing) {
                Collections.sort(recommendedList, ServersUtils.pingComparator)
            }
            // Each section is inserted at index 0, so later sections land above earlier ones:
            // favorites, custom, recommended, then all countries.
            mainServerList.add(0, getString(R.string.Servers_Recommended).uppercase())
            mainServerList.addAll(1, recommendedList)
        }

        val customServers = AppState.getCustomServers()
        Collections.sort(customServers, ServersUtils.nameComparator)
        val favoritesList: MutableList<VpnServer> = ArrayList()

        val mainList: MutableList<VpnServer> = ArrayList(ServersViewModel.servers.value ?: emptyList())
        mainList.addAll(AppState.getMultihop())
        mainList.addAll(customServers)
        // Favorites are drawn from regular, multihop and custom servers together.
        favoritesList.addAll(ServersUtils.getFavoriteServers(mainList, byPing))

        if (customServers.isNotEmpty()) {
            mainServerList.add(0, getString(R.string.Servers_CustomLocations).uppercase())
            mainServerList.addAll(1, customServers)
        }

        if (favoritesList.isNotEmpty()) {
            mainServerList.add(0, getString(R.string.Servers_Favorites).uppercase())
            mainServerList.addAll(1, favoritesList)
        }

        // This must run before favoritesCount is reassigned, because it reads the old value.
        val favoritesAdjustment =favoritesOffset(favoritesList)

        // -1 marks the list as having no favorites section
        adapter ?.favoritesCount = if (favoritesList.isEmpty()) {
            -1
        } else {
            // Header row plus one row per favorite.
            1 + favoritesList.size
        }

        adapter ?.setServerList(mainServerList)
        reExpandGroups(favoritesAdjustment)

        // Releases the guard taken in updateServerList.
        isLoading = false
    }

    // endregion

    // region LIFECYCLE

    override fun observeLookup() {
        ServersViewModel.lookup.observe(viewLifecycleOwner) { serverList: List<VpnServer>? ->
            if (activity != null) {
                // Skipped when the fragment is detached, since populateServerList calls getString.
                populateServerList(serverList)
            }
        }
    }

    override fun observeRequestError() {
        ServersViewModel.requestError.observe(viewLifecycleOwner) { requestError ->
            hideNetworkProgress()
            requestError.error ?.let{ showError(it) }
        }
    }

    override fun observeServers() {

        ServersViewModel.servers.observe(viewLifecycleOwner) { serverList ->

            hideNetworkProgress()

            if (activity != null) {
                if (!serverList.isNullOrEmpty()) {
                    showNetworkList()
                } else {
                    // An empty or null server list still reaches showError, with an empty message.
                    showError("")
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        serversVewModel ?. getServers()

        ServersViewModel.bandwidthSpent.observe(viewLifecycleOwner) {
            // Every bandwidth update triggers a fresh server fetch.
            serversVewModel ?. getServers()
        }

    }

    override fun refreshServerListIfNecessary() {
        // Fetches only when no servers are cached yet.
        if (ServersViewModel.servers.value.isNullOrEmpty()) {
            showNetworkProgress()
            serversVewModel ?.getServers()
        }
    }

    /**
     * Sets servers for main server list, sorted by the selected sort type.
     * It then calls populateServerList(serverLookups) to add the recommended, custom and favorite sections.
     */
    override fun updateServerList(reloadLookup: Boolean) {

        // When reloadLookup is true, the flag stays set until the lookup observer runs
        // populateServerList.
        if (isLoading || serversVewModel == null) {
            return
        }
        isLoading = true

        if (isSearching) {
            // Leaving search mode collapses the groups that were expanded from search results.
            isSearching = false

            val count = adapter ?.groupCount ?: 0

            for (i in 0 until count) {
                binding ?.list ?.collapseGroup(i)
            }
        }

        // Sort type 2 sorts by ping
        val byPing = sortView?.selectedType == 2
        var useSpeeds = false
        // The availability sort is applied only for free users; other users fall back to sorting
        // by name.
        if (sortView == null || sortView?.selectedType == SortView.BY_AVAILABILITY) {
            useSpeeds = AppState.getUser().isFree
        }

        val servers = ArrayList(ServersViewModel.servers.value ?: emptyList())

        // Remove all stream servers if this is not the widget configuration
        serverList = servers.filterTo(ArrayList()) { server ->
            !server.isStream || this is WidgetConfigurationFragment
        }

        mainServerList.clear()

        try {
            when {
                byPing -> Collections.sort(serverList, ServersUtils.pingComparator)
                useSpeeds -> Collections.sort(serverList, ServersUtils.availabilityComparator)
                else -> Collections.sort(serverList, ServersUtils.nameComparator)
            }
        } catch (e: Exception) {
            // Sorting failures are ignored
        }

        mainServerList.addAll(serverList)
        // Added after the servers, so it sits directly above them once the other sections are
        // prepended.
        mainServerList.add(0, getString(R.string.Servers_AllCountries).uppercase())

        if (AppState.getUser().skipRecommended) {
            populateServerList(null)
        } else {
            if (reloadLookup) {
                // Population is deferred to observeLookup once the new lookup arrives.
                serversVewModel ?.getLookup()
            } else {
                populateServerList(ServersViewModel.lookup.value)
            }
        }
    }

    // endregion

    // region SEARCHER

    override fun search(query: String) {
        // Detached while groups are collapsed and expanded by code, then reattached below.
        binding ?.list ?.setOnGroupExpandListener(null)
        mainServerList.clear()

        // Collapse all groups
        val count = adapter?.groupCount ?: 0
        for (i in 0 until count) {
            binding ?.list ?.collapseGroup(i)
        }

        if (query.isEmpty()) {
            isSearching = false
            // An empty query rebuilds the normal sectioned list.
            updateServerList();
        } else {

            isSearching = true
            val servers = ArrayList<VpnServer>()

            servers.addAll(ServersViewModel.servers.value ?: emptyList())

            servers.addAll(AppState.getCustomServers())
            mainServerList.addAll(

                /**
                 * In Search Servers List, Don't add Streaming Servers
                 *
                 */
                ServersUtils.searchWithChildren(servers, query).filter { server ->
                    server.isStream == false
                }

            )

            // Set all servers in list
            adapter?.setServerList(mainServerList)

            val size = mainServerList.size
            // Manually expand list based on the results
            for (i in 0 until size) {
                val server = mainServerList[i]
                // Header strings cannot be expanded and are skipped.
                if (server !is VpnServer) {
                    continue
                }
                // Expands only the groups whose children match the query, and only indices the
                // adapter actually has as groups.
                if (i < (adapter?.groupCount ?: 0) && ServersUtils.childContainsKey(server.children, query)) {
                    binding ?.list ?.expandGroup(i)
                }
            }

        }

        binding ?.list ?.setOnGroupExpandListener(this)

        // Show the "no results" view only when nothing matched
        if (mainServerList.isEmpty()) {
            // The no-results view is shown only when the list ended up empty, including after the
            // rebuild for an empty query.
            binding ?.noResults ?.visibility = View.VISIBLE
        } else {
            binding ?.noResults ?.visibility = View.INVISIBLE
        }
    }

    // endregion

}
