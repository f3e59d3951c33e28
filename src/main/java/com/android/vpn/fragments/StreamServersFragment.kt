/*
 * Lists only the stream servers from the shared servers view model in an expandable list, sorted
 * by ping, availability or name, and filters them by search text. Both search and updateServerList
 * rebuild mainServerList and hand it to the adapter. The searching flag lets the next
 * updateServerList collapse groups that a search expanded. isLoading keeps updateServerList from
 * running twice at once, and a survey header row stays in the list only while the configuration
 * holds a survey URL.
 */
package com.android.vpn.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.views.SortView
import com.android.vpn.views.showCustomToast
import java.util.ArrayList
import java.util.Collections

class StreamServersFragment: ServersBaseFragment() {

    /**
     * Inflated once and reused, so later refreshes can remove and re-add the same header instance.
     */
    private var surveyView: View? = null
    /**
     * True while a non-empty search is shown; an empty search or the next updateServerList clears
     * it.
     */
    private var searching = false

    override fun refreshServerListIfNecessary() {
        // Fetches from the network only when the shared list is null or empty, so cached servers
        // are not fetched again.
        if(ServersViewModel.servers.value.isNullOrEmpty()) {
            showNetworkProgress()
            serversVewModel?.getServers()
        }
    }

    override fun search(text: String) {
        // The expand listener is detached while groups are collapsed and expanded here and
        // reattached at the end, so these programmatic changes never reach the fragment's handler.
        binding?.list?.setOnGroupExpandListener(null)

        mainServerList.clear()

        val groupCount = adapter?.groupCount ?: 0

        for (i in 0 until groupCount) {
            binding?.list?.collapseGroup(i)
        }

        if (text.isEmpty()) {
            searching = false
            updateServerList()
        } else {
            searching = true
            // Searches serverList, the stream-only list built by updateServerList, not the raw
            // view model data.
            mainServerList.addAll(ServersUtils.searchWithChildren(serverList, text))

            adapter?.setServerList(mainServerList)

            // Expands each result whose children contain the text; for example, if the third
            // result matches through a child, group 2 is expanded. The groupCount check keeps the
            // index within the adapter.
            mainServerList.forEachIndexed { index, serverItem ->
                val groupPosition = index
                val server = (serverItem as? VpnServer)

                if (server != null) {
                    if (groupPosition < (adapter?.groupCount ?: 0)) {
                        val containsKey = ServersUtils.childContainsKey(server.children, text)
                        if (containsKey) {
                            binding?.list?.expandGroup(groupPosition)
                        }
                    }
                }
            }
        }

        binding?.list?.setOnGroupExpandListener(this)
    }

    override fun updateServerList(reloadLookup: Boolean) {
        // Returns early while another update runs or the fragment is detached; every later exit
        // must reset isLoading, as the empty-list branch does before returning.
        if (isLoading || !isAdded) {
            return
        } else {
            isLoading = true
        }

        if (searching) {
            searching = false
            val groupCount = adapter?.groupCount ?: 0
            for (i in 0 until groupCount) {
                binding?.list?.collapseGroup(i)
            }
        }

        // selected type 2 sorts by ping
        val byPing = (sortView != null && sortView?.selectedType == 2)
        // Availability sorting applies only to free users, either when no sort view exists or when
        // it selects BY_AVAILABILITY; other cases fall through to name order.
        val byAvailability = ((sortView == null
                || sortView?.selectedType == SortView.BY_AVAILABILITY)
                && AppState.getUser().isFree)

        // Only servers whose isStream is true are kept, since null counts as false; with no view
        // model the list becomes empty.
        serverList = serversVewModel?.removeDuplicateServers(ArrayList<VpnServer>(
            ServersViewModel.servers.value ?: emptyList()).filter { it.isStream == true}
        ) ?: emptyList()

        // An empty list while the view model is still loading shows progress and continues; an
        // empty list after loading shows the error state and stops.
        if(serversVewModel?.isLoading() == true && serverList.isEmpty()) {
            showNetworkProgress()
        } else if(serverList.isEmpty()) {
            showError("")
            hideNetworkProgress()
            binding?.list?.visibility = View.GONE
            isLoading = false
            return
        } else {
            hideNetworkProgress()
            binding?.reloadServers?.visibility = View.GONE
            binding?.emptyList?.visibility = View.GONE
            binding?.list?.visibility = View.VISIBLE
        }

        mainServerList.clear()

        try {
            // Ping takes precedence over availability, and name is the fallback.
            if (byPing) {
                Collections.sort(serverList, ServersUtils.pingComparator)
            } else if (byAvailability) {
                Collections.sort(serverList, ServersUtils.availabilityComparator)
            } else {
                Collections.sort(serverList, ServersUtils.nameComparator)
            }
        } catch (e: Exception) {

        }

        mainServerList.addAll(serverList)

        adapter?.setServerList(mainServerList)

        // Runs on every update so the header follows changes to the configured survey URL.
        updateSurveyHeader()

        isLoading = false
    }

    private fun updateSurveyHeader() {
        if(AppState.getConfiguration().surveyUrl.isNullOrEmpty()) {
            binding?.list?.removeHeaderView(surveyView)
            return
        }

        if(surveyView == null) {
            surveyView = layoutInflater.inflate(R.layout.server_survey_item, null, false)

            surveyView?.setOnClickListener {
                openSurvey(this, it)
            }
        }

        surveyView?.findViewById<TextView>(R.id.title)?.setText(R.string.Servers_RequestLocation_Title)
        surveyView?.findViewById<TextView>(R.id.details)?.setText(R.string.Servers_RequestLocation_Subtitle)

        // Removing before adding keeps a single header although this runs on every update.
        binding?.list?.removeHeaderView(surveyView)
        binding?.list?.addHeaderView(surveyView)
    }

    companion object {
        private fun openSurvey(fragment: StreamServersFragment, view: View) {
            try {
                // The URL is read again at click time; if no activity handles ACTION_VIEW, a toast
                // is shown instead.
                val uri = Uri.parse(AppState.getConfiguration().surveyUrl!!)
                fragment.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        uri
                    )
                )
            } catch (e: ActivityNotFoundException) {
                fragment.context?.showCustomToast(R.string.activity_no_resolution_browser, Toast.LENGTH_LONG)
            }
        }
    }
}
