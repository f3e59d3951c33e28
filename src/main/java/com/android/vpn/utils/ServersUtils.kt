/*
 * Orders, filters and searches VPN server lists for the server screens, and keeps the custom and
 * multihop lists stored in AppState. The three comparators share one precedence: the default
 * server first, then custom servers, then ordinary servers ordered by locale-aware name, by ping
 * or by availability. The multihop, favorites and search helpers take servers from
 * ServersViewModel, AppState or a passed list, flatten children where needed and sort the result.
 * Country-name search uses a CSV resource that is parsed on first use and then cached.
 */
package com.android.vpn.utils

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.models.MultilingualCountry
import com.android.vpn.models.VpnServer
import com.android.vpn.viewmodels.ServersViewModel
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.Collator
import java.util.Collections

object ServersUtils {
    /**
     * This is a getter, so each access builds a new Collator from AppState's current locale and a
     * language change applies to the next sort.
     */
    val nameComparator: Comparator<VpnServer>
        get() {
            val comparator = Collator.getInstance(AppState.getLocale())
            return Comparator { server1, server2 ->
                compareByName(comparator, server1, server2)
            }
        }

    // Default server first, then custom servers, then the rest by name
    private fun compareByName(
        comparator: Collator,
        server1: VpnServer,
        server2: VpnServer
    ): Int {
        // The branches are checked top to bottom. Two custom servers compare by display name, and
        // a default server comes before a custom one. Either kind comes before any ordinary
        // server, so only two ordinary servers reach the final name comparison.
        return when {
            server1.isCustomServer && server2.isCustomServer -> comparator.compare(server1.displayName, server2.displayName)
            server1.isDefaultServer && server2.isCustomServer -> -1
            server1.isCustomServer && server2.isDefaultServer -> 1
            server1.isDefaultServer || server1.isCustomServer -> -1
            server2.isDefaultServer || server2.isCustomServer -> 1
            else -> comparator.compare(server1.displayName, server2.displayName)
        }
    }

    /**
     * entry chooses which skip flag applies: true filters on skipMultihopIn, false on
     * skipMultihopOut.
     */
    fun getMultihopCandidates(entry: Boolean): List<VpnServer> {
        val items = mutableListOf<VpnServer>()
        // The view-model list is copied into a new ArrayList before the custom servers are
        // appended. Sorting here sets the order in which parents, and with them their children,
        // are emitted.
        val servers = ArrayList(ServersViewModel.servers.value.orEmpty()).apply {
            addAll(AppState.getCustomServers())
            sortWith(nameComparator)
        }
        // A parent passes only if its direction flag allows it and it is available. If it is the
        // default server, AppState must also report the closest-server option for this direction.
        servers.forEach { server ->
            if ((!entry || !server.skipMultihopIn) &&
                (entry || !server.skipMultihopOut) &&
                (!server.isDefaultServer || AppState.isClosestServerMultihop(entry)) &&
                (server.isAvailable)
            ) {
                items.add(server)
                // Each accepted parent is followed directly by its children. Children are checked
                // only against the direction flag, not availability, and a rejected parent drops
                // all of them.
                server.children?.forEach { child ->
                    if ((!entry || !child.skipMultihopIn) && (entry || !child.skipMultihopOut)) {
                        items.add(child)
                    }
                }
            }
        }
        return items
    }

    val pingComparator: Comparator<VpnServer>
        get() = Comparator { server1, server2 ->
            compareByPing(server1, server2)
        }

    /**
     * Default and custom servers keep the same precedence, but two such servers compare equal
     * unless one is default and the other custom. A ping of 0 counts as unmeasured and goes last:
     * pings 30, 0, 12 sort to 12, 30, 0.
     */
    private fun compareByPing(server1: VpnServer, server2: VpnServer): Int {
        return when {
            server1.isDefaultServer && server2.isCustomServer -> -1
            server1.isCustomServer && server2.isDefaultServer -> 1
            (server1.isDefaultServer || server1.isCustomServer) && (server2.isDefaultServer || server2.isCustomServer) -> 0
            server1.isDefaultServer || server1.isCustomServer -> -1
            server2.isDefaultServer || server2.isCustomServer -> 1
            server1.ping.toInt() == 0 && server2.ping.toInt() == 0 -> 0
            server1.ping.toInt() == 0 -> 1
            server2.ping.toInt() == 0 -> -1
            else -> server1.ping.compareTo(server2.ping)
        }
    }

    /**
     * Walks the tree depth-first, adding each favorite and then the favorites among its children,
     * so a favorite child is listed even when its parent is not. Each recursive level sorts its
     * own result, and the top-level sort sets the returned order.
     */
    fun getFavoriteServers(servers: List<VpnServer>, isPingView: Boolean): List<VpnServer> {
        val favoriteServers = mutableListOf<VpnServer>()
        servers.forEach { server ->
            if (server.isFavorite) {
                favoriteServers.add(server)
            }
            if (server.children != null) {
                val children = getFavoriteServers(server.children!!, isPingView)
                if (children.isNotEmpty()) {
                    favoriteServers.addAll(children)
                }
            }
        }
        if (isPingView) {
            Collections.sort(favoriteServers, pingComparator)
        } else {
            Collections.sort(favoriteServers, nameComparator)
        }
        return favoriteServers
    }

    /**
     * Only direct children are tested, and only by name, description and tags.
     */
    fun childContainsKey(children: List<VpnServer>?, key: String): Boolean {
        children?.forEach { server ->
            if (matchesServer(key, server)) {
                return true
            }
        }
        return false
    }

    /**
     * A server is kept when its country code belongs to a country whose name, in any language row,
     * contains the text, or when its own fields match. If neither holds, it is still kept when its
     * exit server matches the same way. The result is sorted by name.
     */
    fun search(servers: List<VpnServer>?, text: String): List<VpnServer> {
        val items = mutableListOf<VpnServer>()
        val multilingualCountryCodes = mutableListOf<String?>()
        getMultilingualCountries().forEach { multilingualCountry ->
            if (multilingualCountry.countryName?.lowercase()?.contains(text.lowercase()) == true) {
                multilingualCountry.countryCode2?.lowercase()?.let {
                    multilingualCountryCodes.add(it)
                }
            }
        }
        servers?.forEach { server ->
            if (multilingualCountryCodes.contains(server.countryCode?.lowercase()) || matchesServer(
                    text,
                    server
                )
            ) {
                items.add(server)
            } else if (server.exitServer != null && (multilingualCountryCodes.contains(server.exitServer?.countryCode?.lowercase()) ||
                // match the exit server as well
                matchesServer(text, server.exitServer!!))
            ) {
                items.add(server)
            }
        }
        Collections.sort(items, nameComparator)
        return items
    }

    /**
     * Works like search, and also keeps a server when one of its direct children matches the text.
     */
    fun searchWithChildren(servers: List<VpnServer>?, text: String): List<VpnServer> {
        val items = mutableListOf<VpnServer>()
        val multilingualCountryCodes = mutableListOf<String?>()
        getMultilingualCountries().forEach { multilingualCountry ->
            if (multilingualCountry.countryName?.lowercase()?.contains(text.lowercase()) == true) {
                multilingualCountry.countryCode2?.lowercase()?.let {
                    multilingualCountryCodes.add(it)
                }
            }
        }
        servers?.forEach { server ->
            if (multilingualCountryCodes.contains(server.countryCode?.lowercase()) || matchesServer(
                    text,
                    server
                ) || childContainsKey(server.children, text)
            ) {
                items.add(server)
            } else if (server.exitServer != null && (multilingualCountryCodes.contains(server.exitServer?.countryCode?.lowercase()) ||
                // match the exit server as well
                matchesServer(text, server.exitServer!!))
            ) {

                items.add(server)
            }
        }
        Collections.sort(items, nameComparator)
        return items
    }

    /**
     * Case-insensitive substring test on the display name, the description and each tag; a null
     * field or null tag list counts as no match.
     */
    fun matchesServer(key: String, server: VpnServer): Boolean =
        server.displayName?.lowercase()?.contains(key.lowercase()) == true || server.description?.lowercase()
            ?.contains(key.lowercase()) == true || server.tags?.any {
            it.lowercase().contains(key.lowercase())
        } == true

    val availabilityComparator: Comparator<VpnServer>
        get() {
            val comparator = Collator.getInstance(AppState.getLocale())
            return Comparator { server1, server2 ->
                compareByAvailability(comparator, server1, server2)
            }
        }

    /**
     * After the default/custom precedence, a server is usable when it is available, not disabled
     * and not in maintenance. A usable server sorts before an unusable one, and two of the same
     * kind compare by name. For example, usable B against unusable A gives -1, and the reverse
     * gives 1.
     */
    private fun compareByAvailability(
        comparator: Collator,
        server1: VpnServer,
        server2: VpnServer
    ): Int {
        val item1 = server1
        val item2 = server2
        if (item1.isCustomServer && item2.isCustomServer) {
            return comparator.compare(item1.displayName, item2.displayName)
        }
        if (item1.isDefaultServer && item2.isCustomServer) {
            return -1
        }
        if (item1.isCustomServer && item2.isDefaultServer) {
            return 1
        }
        if (item1.isDefaultServer || item1.isCustomServer) {
            return -1
        }
        if (item2.isDefaultServer || item2.isCustomServer) {
            return 1
        }
        if (item1.isAvailable && !item1.isDisabled && !item1.isInMaintenance && (!item2.isAvailable || item2.isDisabled || item2.isInMaintenance)) {
            return -1
        }
        return if ((item1.isAvailable && !item1.isDisabled && !item1.isInMaintenance) || !(item2.isAvailable && !item2.isDisabled && !item2.isInMaintenance)) {
            comparator.compare(item1.displayName, item2.displayName)
        } else {
            1
        }
    }

    /**
     * Builds sample multihop items from ordinary servers that are unavailable and not streaming,
     * disabled or in maintenance. The first match becomes the shared exit, the second an entry and
     * the third a second entry, each a clone with children set to null. The result holds zero, one
     * or two items and never the exit itself.
     */
    fun getDummyMultihop(): List<VpnServer> {
        val items = mutableListOf<VpnServer>()
        val servers = ArrayList<VpnServer>(ServersViewModel.servers.value.orEmpty())
        var entry: VpnServer? = null
        var exit: VpnServer? = null
        var antiCensorship: VpnServer? = null
        for (server in servers) {
            if (!server.isDefaultServer && !server.isCustomServer) {
                if (!server.isAvailable && !server.isStream && !server.isDisabled && !server.isInMaintenance) {
                    if (exit == null) {
                        exit = server.clone().apply {
                            this.children = null
                        }
                    } else if (entry == null) {
                        entry = server.clone().apply {
                            this.children = null
                        }
                    } else {
                        antiCensorship = server.clone().apply {
                            this.children = null
                        }
                        // The loop stops at the third match; with fewer than two matches no item
                        // is produced.
                        break
                    }
                }
            }
        }
        entry?.apply {
            exitServer = exit
        }
        entry?.apply {
            items.add(this)
        }
        antiCensorship?.apply {
            exitServer = exit
        }
        antiCensorship?.apply {
            items.add(this)
        }
        return items
    }

    /**
     * Filled on the first call and reused after that; if reading fails before any row is added, it
     * stays empty and the next call reads the resource again.
     */
    private val multilingualCountriesCache = mutableListOf<MultilingualCountry>()
    fun getMultilingualCountries(): List<MultilingualCountry> {
        if (multilingualCountriesCache.isEmpty()) {
            val br = BufferedReader(
                InputStreamReader(
                    MyApplication.get().resources
                        .openRawResource(R.raw.country_multilingual),
                    Charset.forName("UTF-8")
                )
            )
            try {
                while (true) {
                    // Each line is split on every comma and its fields are read by position:
                    // language, language name, two-letter code, three-letter code, numeric code
                    // and country name. A line with fewer than six fields throws, which ends the
                    // loop but keeps the rows already added.
                    val csvLine: String? = br.readLine() ?: break
                    val values = csvLine?.split(",")
                    val multilingualCountry = MultilingualCountry()
                    multilingualCountry.language = values?.get(0)
                    multilingualCountry.languageName = values?.get(1)
                    multilingualCountry.countryCode2 = values?.get(2)
                    multilingualCountry.countryCode3 = values?.get(3)
                    multilingualCountry.countryNumericCode = values?.get(4)
                    multilingualCountry.countryName = values?.get(5)
                    multilingualCountriesCache.add(multilingualCountry)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The stream is closed in finally, whether parsing stops at end of file or on an
                // error.
                br.close()
            }
        }
        return multilingualCountriesCache
    }

    /**
     * A favorited server is first passed to AppState.addRemoveFavorite. The list is saved back
     * even when remove found nothing.
     */
    fun removeCustomServer(server: VpnServer) {
        if (AppState.getFavoriteIds().contains(server.id)) {
            AppState.addRemoveFavorite(server)
        }
        val customServers = AppState.getCustomServers()
        customServers.remove(server)
        AppState.saveCustomServers(customServers)
    }

    fun addCustomServer(server: VpnServer) {
        val customServers = AppState.getCustomServers()
        // Duplicates are judged by id, and the list is saved only when a server was added.
        if (customServers.none { it.id == server.id }) {
            customServers.add(server)
            AppState.saveCustomServers(customServers)
        }
    }

    fun addMultihopServer(server: VpnServer) {
        val multihop = AppState.getMultihop()
        // Duplicates are judged by the pair of entryId and exit-server id.
        if (!multihop.any { it.entryId == server.entryId && it.exitServer?.id == server.exitServer?.id }) {
            multihop.add(server)
            AppState.saveMultihop(multihop)
        }
    }

    fun removeMultihopServer(server: VpnServer) {
        if (AppState.getFavoriteIds().contains(server.id)) {
            AppState.addRemoveFavorite(server)
        }
        val multihop = AppState.getMultihop()
        multihop.remove(server)
        AppState.saveMultihop(multihop)
    }
}
