package com.android.vpn

import android.app.Activity
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.android.vpn.fragments.MultihopServersFragment
import com.android.vpn.fragments.ServersMasterFragment
import com.android.vpn.models.VpnServer
import com.android.vpn.viewmodels.GeoIPViewModel
import com.android.vpn.views.AddMultihopPopup
import com.android.vpn.views.MultihopConnectionView
import com.android.vpn.vpn.VpnHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import stubs.api.ApiServer

/** Multihop entry→exit pairs on the Servers tab's Multihop page, and connecting through them. */
class MultihopTest : VpnHost() {

    @Before
    fun newProcess() = freshProcess()

    /** The Multihop page, once the server lists have loaded. */
    private fun multihopPage(tabBar: Activity): MultihopServersFragment {
        val all = serversPage(tabBar)
        waitFor { rows(all).size > 1 }
        tabBar.findViewById<View>(R.id.multihop_button).performClick()
        waitFor(300) { false }
        return tabBar.fragment<ServersMasterFragment>().adapter!!.getItem(2) as MultihopServersFragment
    }

    /** Picks the server named [name] from the popup's entry or exit suggestions, as a tap on it does. */
    private fun pick(popup: View, field: Int, name: String) {
        val box = popup.findViewById<AutoCompleteTextView>(field)
        val position = (0 until box.adapter.count).first { (box.adapter.getItem(it) as VpnServer).displayName == name }
        box.onItemClickListener.onItemClick(null, box, position, position.toLong())
    }

    /** The popup of type [T] that the tab bar shows over its content. */
    private inline fun <reified T : View> popup(tabBar: Activity): T = tabBar.findViewById<ViewGroup>(R.id.activity_main).let { root ->
        (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<T>().single()
    }

    /** Adds the pair of the plan's first two locations with the page's "+ Add" popup; returns their names. */
    private fun addPair(tabBar: Activity, page: MultihopServersFragment): List<String> {
        page.footerView!!.findViewById<View>(R.id.addMultihop).performClick()
        val popup = popup<AddMultihopPopup>(tabBar)
        val (entry, exit) = planServers("premium").filter { !it.isStream() }.map { it.name() }.let { byName(it).take(2) }
        val add = popup.findViewById<View>(R.id.addMultihop)

        // The same location cannot be both ends.
        pick(popup, R.id.entry_autocomplete, entry)
        pick(popup, R.id.exit_autocomplete, entry)
        assertFalse(add.isEnabled)

        pick(popup, R.id.exit_autocomplete, exit)
        assertTrue(add.isEnabled)
        add.performClick()
        waitFor(300) { false }
        return listOf(entry, exit)
    }

    /** Taps the row of the pair that starts at [entry] and "Connect" in its popup; the VPN consent was given before. */
    private fun connect(tabBar: Activity, page: MultihopServersFragment, entry: String) {
        ShadowVpnService.setPrepareResult(null)
        clickable(rowView(page, entry))!!.performClick()
        popup<MultihopConnectionView>(tabBar).findViewById<View>(R.id.connect_button).performClick()
    }

    @Test
    fun addedPairIsListedAndStored() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val page = multihopPage(tabBar)
        val (entry, exit) = addPair(tabBar, page)
        assertEquals(listOf(tabBar.getString(R.string.NewMultihopVpn_Tab).uppercase(), "$entry > $exit"), rows(page))
        assertEquals(listOf("$entry > $exit"), AppState.getMultihop().map { it.displayName + " > " + it.exitServer?.displayName })
    }

    @Test
    fun withoutMultihopInThePlanAnExampleListIsShownAndNothingCanBeAdded() {
        val tabBar = logIn("free-user", "free-pass-1")
        val page = multihopPage(tabBar)
        // The example pairs are made of locked locations: the first is the exit of the others.
        val locked = byName(planServers("free", usable = false).filter { !it.isStream() }.map { it.name() })
        val examples = locked.drop(1).take(2).map { "$it > ${locked.first()}" }
        assertTrue(waitFor { rows(page) == listOf(tabBar.getString(R.string.NewMultihopVpn_Tab).uppercase()) + examples })
        assertNull(page.footerView)
    }

    /** After the tunnel is up, the in-tunnel API is asked to redirect to the exit: the address seen is the exit's. */
    @Test
    fun connectedPairLeavesThroughItsExit() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val page = multihopPage(tabBar)
        val (entry, exit) = addPair(tabBar, page)
        connect(tabBar, page, entry)
        assertTrue(await { MyApplication.isVpnConnected })
        // The system reports the tunnel's network; the app looks up its address, now the exit's.
        join(NetworkCapabilities.TRANSPORT_VPN)
        assertTrue(await { GeoIPViewModel.data.value?.countryName == exit })
    }

    /** A redirect the server refuses leaves the tunnel up and offers to stay or disconnect. */
    @Test
    fun refusedRedirectOffersToDisconnect() {
        val tabBar = logIn("premium-user", "premium-pass-1")
        val page = multihopPage(tabBar)
        val (entry, _) = addPair(tabBar, page)
        ApiServer.backend().account("premium-user").flags.remove("canUseMultihop")
        connect(tabBar, page, entry)
        val warning = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.messageText) != null } }
        assertTrue(await { warning() != null })
        val dialog = warning()!!
        assertEquals(tabBar.getString(R.string.NewMultihopVpn_NotEstablished), dialog.findViewById<TextView>(R.id.messageText).text.toString())
        assertTrue(MyApplication.isVpnConnected)
        dialog.findViewById<View>(R.id.right_button).performClick()
        assertTrue(await { !MyApplication.isVpnConnected })
    }
}
