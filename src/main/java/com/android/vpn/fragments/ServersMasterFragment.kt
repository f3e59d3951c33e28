/*
 * Hosts a paged server list with a segmented control, a search field, a sort button, an upgrade
 * header and an add-custom-server button. Segment changes arrive in onChange and move the pager.
 * Page selection restyles the segment and refreshes that page. Search text, sort clicks and
 * changes in server data are forwarded to the page at the pager's current index through
 * adapter.getItem. Views are bound in onCreateView, and listeners are attached in onViewCreated.
 * The selected tab is saved under "SELECTED_TAB" and restored after a short delay.
 */
package com.android.vpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.adapters.ServersPagerAdapter
import com.android.vpn.databinding.ActionBarBinding
import com.android.vpn.databinding.ActivitySearchListBinding
import com.android.vpn.databinding.UpgradeHeaderBinding
import com.android.vpn.models.VpnServer
import com.android.vpn.utils.AppLogger
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.views.AddCustomServerView
import com.android.vpn.views.SegmentedControl
import com.android.vpn.views.SortView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServersMasterFragment : BaseFragment<ActivitySearchListBinding>(),
    SegmentedControl.OnItemChangedListener,
    SearchView.OnQueryTextListener {

    /**
     * Created in onViewCreated from childFragmentManager and null before that, so each forwarding
     * call below does nothing until then.
     */
    var adapter: ServersPagerAdapter? = null
    /**
     * Cleared in onDestroyView, so every use goes through a null-safe call.
     */
    var upgradeHeader: UpgradeHeaderBinding? = null
    private var addCustomServerView: AddCustomServerView? = null

    /**
     * Returns early once the fragment is detached or has no activity. Otherwise it reloads the
     * visible page with false, using index 0 when binding or the pager is null.
     */
    override fun updateUI() {
        if (isDetached || activity == null)
            return

        val vpnServer = adapter?.getItem(binding?.viewPager?.currentItem ?: 0)
        vpnServer?.updateServerList(false)
    }

    private fun observeServers() {
        // Bound to viewLifecycleOwner, so the observer is removed with the view rather than with
        // the fragment.
        ServersViewModel.servers.observe(viewLifecycleOwner) {
            onServersChanged(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ActivitySearchListBinding.inflate(inflater, container, false)
        // Both extra bindings are bound on the same root view as binding, so all three refer to
        // one view hierarchy.
        actionBar = ActionBarBinding.bind(binding!!.root)
        upgradeHeader = UpgradeHeaderBinding.bind(binding!!.root)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        upgradeHeader = null
    }

    override fun onPause() {
        super.onPause()
        binding?.searchView?.clearFocus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upgradeHeader?.upgradeButton?.setOnClickListener { onUpgradeClick(it) }
        actionBar?.backButton?.setOnClickListener { onBackClick(it) }
        actionBar?.layout2?.setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.servers_top)
        )
        binding?.sortButton?.setOnClickListener { onSortClick(it) }

        // The result is discarded; the call runs in lifecycleScope without holding up the rest of
        // view setup.
        lifecycleScope.launch { ServersUtils.getMultilingualCountries() }
        binding?.segment?.setListener(this)

        val fragmentManager = childFragmentManager
        adapter = ServersPagerAdapter(fragmentManager)
        // The pager keeps up to two pages on each side of the current one alive instead of
        // destroying them.
        binding?.viewPager?.offscreenPageLimit = 2
        binding?.viewPager?.adapter = adapter

        binding?.viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) = Unit

            override fun onPageSelected(position: Int) {
                // The button is shown only on page 0 for users who can use custom servers;
                // position 1, for example, hides it whatever the user's rights.
                binding?.addCustomServerButton?.visibility =
                    if (position == 0 && AppState.getUser().canUseCustomServer) View.VISIBLE else View.GONE
                binding?.segment?.applyStyle(position = position)
                val vpnServer = adapter?.getItem(position)
                // Unlike updateUI and onServersChanged, this call uses updateServerList's default
                // argument instead of passing false.
                vpnServer?.updateServerList()
            }

            override fun onPageScrollStateChanged(i: Int) = Unit
        })

        binding?.searchView?.setOnQueryTextListener(this)

        observeServers()

        savedInstanceState?.let { bundle ->
            if (bundle.containsKey("SELECTED_TAB")) {
                // Restore the saved tab shortly after the pager has been set up
                lifecycleScope.launch {
                    delay(100)
                    // The bundle is captured by the coroutine, and the tab index is read from it
                    // only after the delay.
                    withContext(Dispatchers.Main) {
                        val selectedTab = bundle.getInt("SELECTED_TAB")
                        binding?.viewPager?.currentItem = selectedTab
                    }
                }
            }
        }

        binding?.addCustomServerButton?.setOnClickListener { onAddCustomServerClick(it) }
        binding?.searchView?.setOnQueryTextFocusChangeListener { v, hasFocus ->
            onSearchFocusChanged(
                v,
                hasFocus
            )
        }
        binding?.searchButton?.setOnClickListener { onSearchButtonClick(it) }

        // The initial visibility checks only the user's rights; onPageSelected later limits it to
        // page 0.
        binding?.addCustomServerButton?.visibility =
            if (AppState.getUser().canUseCustomServer) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so a change in paid status shows when the user returns;
        // unpaid users see the header.
        upgradeHeader?.layoutRoot?.visibility = if (AppState.getUser().isPaid) View.GONE else View.VISIBLE
        upgradeHeader?.text?.setText(R.string.Common_UpgradeHeader)
        upgradeHeader?.text?.setHTML()
        upgradeHeader?.upgradeButton?.setText(R.string.Action_Upgrade)
        binding?.segment?.updateLabels()
        binding?.searchView?.updateLabels()
        actionBar?.title?.setText(R.string.LocationsPage_Title)

        adapter?.getItem(0)
        // For paid users whose first page still has sort type 0, the first page switches to
        // availability sort.
        if (AppState.getUser().isPaid)
            adapter?.getItem(0)?.sortView?.let {
                if (it.selectedType == 0) selectAvailabilitySort()
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated; 0 is saved when the pager is gone.
        outState.putInt("SELECTED_TAB", binding?.viewPager?.currentItem ?: 0)
    }

    private fun selectFirstTab() {
        val tabBar = activity as? TabBarActivity
        tabBar?.selectTab(0)
    }

    /**
     * Sorting acts only on the page currently shown.
     */
    fun sortCurrentServers() {
        val vpnServer = adapter?.getItem(binding?.viewPager?.currentItem ?: 0)
        vpnServer?.sortClicked()
    }

    /**
     * Always targets page 0, whichever page is visible.
     */
    fun selectAvailabilitySort() {
        val vpnServer = adapter?.getItem(0)
        vpnServer?.sortView?.selectedType = SortView.BY_AVAILABILITY
    }

    /**
     * With resetDefault set, a stream current server or a stream quick server is replaced through
     * page 0 by DataUtil's default server before the pager moves.
     */
    override fun onChange(position: Int, resetDefault: Boolean) {
        if (resetDefault) {
            if (AppState.getServer().isStream)
                adapter?.getItem(0)?.selectAsDefault(DataUtil.getDefaultVpnServer())
            AppState.getQuickServer()?.let {
                if (it.isStream)
                    adapter?.getItem(0)?.saveQuickServer(DataUtil.getDefaultVpnServer())
            }
        }

        // Only segments 0 and 1 prepare the location tabs. Segment 1 is the stream variant.
        if (position == 0 || position == 1) {
            val tabBar = activity as? TabBarActivity
            tabBar?.prepareLocationTabs(stream = position == 1)
        }

        // Setting the page here fires onPageSelected when the position actually changes.
        binding?.viewPager?.currentItem = position

        val isStreamFrgVisible = adapter?.getItem(position) is StreamServersFragment
        val isMultihopFrgVisible = adapter?.getItem(position) is MultihopServersFragment

        // Stream and multihop pages get a disabled sort button dimmed to 0.2 alpha; other pages
        // restore full opacity.
        if (isStreamFrgVisible || isMultihopFrgVisible) {
            binding?.sortButton?.isEnabled = false
            binding?.sortButton?.alpha = 0.2f
        } else {
            binding?.sortButton?.isEnabled = true
            binding?.sortButton?.alpha = 1.0f
        }
    }

    /**
     * The page is looked up before the detach check. Errors from search are logged rather than
     * rethrown, and true always marks the text as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        val vpnServer = adapter?.getItem(binding?.viewPager?.currentItem ?: 0)

        if (isDetached || activity == null)
            return true
        try {
            vpnServer?.search(newText)
        } catch (e: Exception) {
            AppLogger.e("ServersMasterFragment", e.localizedMessage ?: "Server search error")
        }

        return true
    }

    /**
     * Same forwarding as onQueryTextChange, but without the detach check.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        val vpnServer = adapter?.getItem(binding?.viewPager?.currentItem ?: 0)
        try {
            vpnServer?.search(query)
        } catch (e: Exception) {
            AppLogger.e("ServersMasterFragment", e.localizedMessage ?: "Server search error")
        }

        return true
    }

    fun refreshServerListIfNecessary() {
        val vpnServer = adapter?.getItem(0)
        // Skips the refresh when the first page has not yet been added to the fragment manager.
        if (vpnServer == null || !vpnServer.isAdded)
            return
        val fragment = adapter?.getItem(0)
        fragment?.refreshServerListIfNecessary()
    }

    private fun onBackClick(view: View) {
        selectFirstTab()
    }

    private fun onSortClick(view: View) {
        sortCurrentServers()
    }

    private fun onUpgradeClick(view: View) {
        val act = activity as? TabBarActivity
        act?.openUpgradeView()
    }

    /**
     * The list contents are not read. Labels are refreshed, and then the visible page reloads with
     * false.
     */
    private fun onServersChanged(servers: List<VpnServer>?) {
        binding?.segment?.updateLabels()
        val vpnServer = adapter?.getItem(binding?.viewPager?.currentItem ?: 0)
        vpnServer?.updateServerList(false)
    }

    private fun onAddCustomServerClick(view: View) {
        // Inflated once through the activity and cached, with listeners attached at creation. If
        // the activity is not a TabBarActivity, the field stays null and the next click tries
        // again.
        if (addCustomServerView == null) {
            addCustomServerView =
                (activity as? TabBarActivity)?.inflateAddCustomServerView().apply {
                    this?.setListener(this@ServersMasterFragment)
                    this?.registerBackPressListener(this@ServersMasterFragment)
                }
        }
        addCustomServerView?.setFocus()
        addCustomServerView?.showView()
    }

    private fun onSearchFocusChanged(view: View?, hasFocus: Boolean) {
        if (hasFocus) {
            binding?.searchView?.visibility = View.VISIBLE
            binding?.searchButton?.visibility = View.GONE
        } else {
            // INVISIBLE rather than GONE keeps the field's layout space while the search button
            // takes its place.
            binding?.searchView?.visibility = View.INVISIBLE
            binding?.searchButton?.visibility = View.VISIBLE
        }
    }

    private fun onSearchButtonClick(view: View) {
        binding?.searchView?.visibility = View.VISIBLE
        // Gaining focus calls onSearchFocusChanged with true, which hides the search button.
        binding?.searchView?.requestFocus()
    }
}
