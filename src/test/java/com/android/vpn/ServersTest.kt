/*
 * Tests the Servers tab against the plans and networks in apiData. Helpers open a page of the
 * tab's pager, read the groups of its expandable list as strings, and work out from the JSON which
 * server names a plan may or may not use. Each test logs in and waits until the list matches names
 * computed that way and sorted with an English collator. It then drives a pick, sorting, search,
 * favourites, the streaming page or the renewal dialog. freshProcess runs before each test.
 */
package com.android.vpn

import android.app.Activity
import android.view.View
import android.widget.ExpandableListView
import android.widget.TextView
import com.android.vpn.fragments.ServersBaseFragment
import com.android.vpn.fragments.ServersMasterFragment
import com.android.vpn.fragments.VPNFragment
import com.android.vpn.models.VpnServer
import com.android.vpn.views.CustomSearchView
import com.google.gson.JsonObject
import java.text.Collator
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Opens the Servers tab of [tabBar] by its tab button and returns page [page] of its list pager. */
fun AppTest.serversPage(tabBar: Activity, page: Int = 0): ServersBaseFragment {
    // waitFor with a condition that never holds only lets 300 ms pass, so the tab switch is done
    // before the master fragment's adapter is read; a null adapter fails at once.
    tabBar.findViewById<View>(R.id.servers_tab).performClick()
    waitFor(300) { false }
    return tabBar.fragment<ServersMasterFragment>().adapter!!.getItem(page)
}

/** What the page's list shows, group by group: section titles, server names, "entry > exit" pairs. */
fun rows(page: ServersBaseFragment): List<String> {
    // With no adapter yet the list reads as empty, which lets waitFor callers keep retrying
    // instead of failing. A server shows as its displayName, plus " > " and the exit server's name
    // for a pair; any other group, such as a section title, shows as its toString.
    val adapter = page.requireView().findViewById<ExpandableListView>(R.id.list).expandableListAdapter ?: return emptyList()
    return (0 until adapter.groupCount).map { g ->
        when (val item = adapter.getGroup(g)) {
            is VpnServer -> item.displayName + (item.exitServer?.let { " > " + it.displayName } ?: "")
            else -> item.toString()
        }
    }
}

/** The row view that the list makes for the server named [name] (the list draws it on demand). */
fun rowView(page: ServersBaseFragment, name: String): View {
    val list = page.requireView().findViewById<ExpandableListView>(R.id.list)
    val adapter = list.expandableListAdapter
    // first throws NoSuchElementException when no server group has this name; a null convertView
    // makes the adapter build a new row view.
    val group = (0 until adapter.groupCount).first { (adapter.getGroup(it) as? VpnServer)?.displayName == name }
    return adapter.getGroupView(group, false, null, list)
}

/** The servers of the stand-in's networks that [plan] may use, or those that it may not. */
fun planServers(plan: String, usable: Boolean = true): List<JsonObject> {
    // Example: if plan "free" lists networks [A], usable=true keeps the servers of network A and
    // usable=false those of every other network; the result is flat and follows the JSON's network
    // order.
    val networks = apiData.getAsJsonObject("plans").getAsJsonObject(plan).getAsJsonArray("networks").map { it.asString }
    return apiData.getAsJsonArray("networks").map { it.asJsonObject }
        .filter { (it.get("name").asString in networks) == usable }
        .flatMap { net -> net.getAsJsonArray("servers").map { it.asJsonObject } }
}

fun JsonObject.name(): String = get("displayName").asString
fun JsonObject.isStream() = getAsJsonArray("tags").any { it.asString == "streaming" }
/**
 * The English collator orders names by locale rules rather than raw char codes, so "apple" sorts
 * before "Berlin".
 */
fun byName(names: List<String>) = names.sortedWith(Collator.getInstance(Locale.ENGLISH))

/** Browse, search, sort and pick a server location. */
class ServersTest : AppTest() {

    @Before
    fun newProcess() = freshProcess()

    // Keeps only the rows after the upper-cased All countries header: for [FAVORITES, X, ALL
    // COUNTRIES, Best, A] it returns [Best, A]. If the header is absent, dropWhile drops
    // everything and the result is empty.
    private fun allCountries(page: ServersBaseFragment, activity: Activity): List<String> {
        val header = activity.getString(R.string.Servers_AllCountries).uppercase()
        return rows(page).dropWhile { it != header }.drop(1)
    }

    @Test
    fun pickedLocationBecomesTheDefaultShownAtHome() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val all = serversPage(tabBar)
        // Streaming servers are left out because they belong to the streaming page; the best
        // location row comes first, then the names in collator order.
        val expected = listOf(tabBar.getString(R.string.BestLocation)) +
            byName(planServers("premium").filter { !it.isStream() }.map { it.name() })
        assertTrue(waitFor { allCountries(all, tabBar) == expected })

        val picked = expected.last()
        // Tapping the row selects the location, and the default button saves it; the home tab must
        // then show that same name.
        rowView(all, picked).findViewById<View>(R.id.root).performClick()
        tabBar.findViewById<View>(R.id.default_button).performClick()
        tabBar.findViewById<View>(R.id.home_tab).performClick()
        waitFor(300) { false }
        assertEquals(picked, tabBar.fragment<VPNFragment>().requireView().findViewById<TextView>(R.id.location).text.toString())
    }

    @Test
    fun freeUserSeesLockedLocationsLastAndMustUpgradeToPickThem() {
        val tabBar = logIn("free-user", "free-pass-1")
        val all = serversPage(tabBar)
        val open = byName(planServers("free").filter { !it.isStream() }.map { it.name() })
        val locked = byName(planServers("free", usable = false).filter { !it.isStream() }.map { it.name() })
        val best = tabBar.getString(R.string.BestLocation)
        // For the free plan the usable names come before the locked ones, and each group is sorted
        // on its own: best, open A–Z, locked A–Z.
        assertTrue(waitFor { allCountries(all, tabBar) == listOf(best) + open + locked })

        rowView(all, locked.first()).findViewById<View>(R.id.root).performClick()
        // A locked pick opens a dialog and saves nothing, so the saved server id stays -1.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(-1, AppState.getServer().id)

        // Sorting by country name mixes the locked locations in.
        tabBar.findViewById<View>(R.id.sortButton).performClick()
        tabBar.findViewById<View>(R.id.country_button).performClick()
        tabBar.findViewById<View>(R.id.apply_button).performClick()
        // The result of this waitFor is ignored; the assertEquals below does the check, so on a
        // timeout the failure message shows both lists.
        waitFor { allCountries(all, tabBar) == listOf(best) + byName(open + locked) }
        assertEquals(listOf(best) + byName(open + locked), allCountries(all, tabBar))
    }

    @Test
    fun searchFiltersByNameOrPlaceAndFavouritesGoOnTop() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val all = serversPage(tabBar)
        val servers = planServers("premium").filter { !it.isStream() }
        // The + 1 counts the best location row above the servers.
        assertTrue(waitFor { allCountries(all, tabBar).size == servers.size + 1 })
        val search = tabBar.findViewById<CustomSearchView>(R.id.searchView)

        // A city's first letters find the locations whose name or place holds them.
        val query = servers.first().get("description").asString.substring(0, 3).lowercase()
        search.setQuery(query, false)
        // Matching is expected to ignore case and to look at the name or the description. While a
        // query is set the list has no headers and no best row, so rows is compared directly with
        // the sorted names.
        val matching = servers.filter { s -> listOf(s.name(), s.get("description").asString).any { it.lowercase().contains(query) } }
        assertEquals(byName(matching.map { it.name() }), rows(all))
        search.setQuery("no such place", false)
        assertEquals(emptyList<String>(), rows(all))
        assertEquals(View.VISIBLE, all.requireView().findViewById<View>(R.id.no_results).visibility)
        search.setQuery("", false)
        // As above, the wait is only a pause, and the assertEquals below makes the check.
        waitFor { allCountries(all, tabBar).size == servers.size + 1 }
        assertEquals(servers.size + 1, allCountries(all, tabBar).size)

        val favourite = servers.first().name()
        rowView(all, favourite).findViewById<View>(R.id.star_icon).performClick()
        // Starring a server adds a Favorites section at the top whose first entry is that server.
        assertTrue(waitFor { rows(all).take(2) == listOf(tabBar.getString(R.string.Servers_Favorites).uppercase(), favourite) })
    }

    @Test
    fun streamingPageListsOnlyStreamingLocations() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        serversPage(tabBar)
        tabBar.findViewById<View>(R.id.stream_button).performClick()
        // Page 1 of the pager is the streaming list, which the stream button switches to.
        val stream = tabBar.fragment<ServersMasterFragment>().adapter!!.getItem(1)
        val expected = byName(planServers("premium").filter { it.isStream() }.map { it.name() })
        assertTrue(waitFor { rows(stream) == expected })
    }

    @Test
    fun accountThatCannotConnectGetsRenewalDialogInsteadOfServers() {
        val tabBar = logIn("expired-user", "expired-pass-1")
        // The pause lets any dialog that login brings up appear; dismissing it means the dialog
        // checked next can only come from the servers tab tap.
        assertTrue(waitFor { AppState.getUser().username == "expired-user" })
        waitFor(500) { false }
        ShadowDialog.getLatestDialog()?.dismiss()
        tabBar.findViewById<View>(R.id.servers_tab).performClick()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // The pager stays on item 0 instead of moving to the servers page.
        assertEquals(0, tabBar.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem)
    }
}
