package com.android.vpn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.activities.TabBarActivity
import com.android.vpn.adapters.ServersListAdapter
import com.android.vpn.adapters.items.ServerListItem
import com.android.vpn.databinding.FragmentServerListBinding
import com.android.vpn.models.VpnServer
import com.android.vpn.models.WarningType
import com.android.vpn.repositories.PingRepository
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.NotificationUtil
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.ServersViewModel
import com.android.vpn.views.AddMultihopPopup
import com.android.vpn.views.ConnectionView
import com.android.vpn.views.MultihopConnectionView
import com.android.vpn.views.SortView
import com.android.vpn.views.showCustomToast

abstract class ServersBaseFragment : BaseFragment<FragmentServerListBinding>(),
    ServerListItem.OnServerAction, ConnectionView.IQuickConnect,
    ExpandableListView.OnGroupExpandListener, SortView.SortListener {

    var isLoading: Boolean = false
    /**
     * The adapter used for the list.
     */
    var adapter: ServersListAdapter? = null

    /**
     * The connection popup view.
     */
    internal var connectionView: ConnectionView? = null

    /**
     * The sorting popup view.
     */
    var sortView: SortView? = null

    /**
     * The add multihop popup view.
     */
    var addMultihopView: AddMultihopPopup? = null

    /**
     * The multi hop connection popup view.
     */
    var multihopConnectionView: MultihopConnectionView? = null

    /**
     * The parent activity.
     */
    internal var parentActivity: TabBarActivity? = null

    /**
     * Reference to parent master fragment.
     */
    private var parentMasterFragment: ServersMasterFragment? = null

    /**
     * Servers view model.
     */
    var serversVewModel: ServersViewModel? = null

    /**
     * The list of recommended servers.
     */
    var recommendedList: List<VpnServer> = ArrayList()

    /**
     * The list of servers.
     */
    var serverList: List<VpnServer> = ArrayList()

    /**
     * The list showed to the user.
     */
    var mainServerList = ArrayList<Any>()

    /**
     * Updates the server list.
     */
    internal abstract fun updateServerList(reloadLookup: Boolean = true)

    /**
     * Checks the list of servers and refreshes if necessary.
     */
    open fun refreshServerListIfNecessary() {}

    /*      Listeners      */
    /**
     * Called when the sort button is clicked and creates the popup in order to apply the sorting type.
     */
    fun sortClicked() {
        // The sort popup is inflated once and reused. If parentActivity is null, nothing is shown
        // and the next click tries again.
        if (sortView == null) {
            sortView = parentActivity?.inflateSortView()
            sortView?.setListener(this)
            sortView?.registerBackPressListener(this)
        }

        if (sortView != null) {
            sortView?.showView()
            sortView?.setFocus()
        }
    }

    /**
     * Called when add multihop is clicked and creates the popup in order to add multihop.
     */
    fun addMultihopClicked() {
        // Lazily inflated like the sort popup; nothing is shown while parentActivity is null.
        if (addMultihopView == null) {
            addMultihopView = parentActivity?.inflateAddMultihopPopup()
            addMultihopView?.setListener(this)
            addMultihopView?.registerBackPressListener(this)
        }

        addMultihopView?.showView()
        addMultihopView?.setFocus()
    }

    override fun onGroupExpand(groupPosition: Int) {
        // Scroll to the first child of the expanded group in the flat list: group index, plus the
        // children of groups expanded above it, plus one. If groups 0 and 1 are expanded with 3
        // and 2 children, expanding group 2 scrolls to 2 + 5 + 1 = 8.
        binding?.list?.smoothScrollToPosition(
            groupPosition +
                    countExpandedChildrenBefore(groupPosition) + 1
        )
    }

    /**
     * Counts the number of child entries displayed in the list before the specified group.
     *
     * @param currentGroup The position of the group.
     *
     * @return The count of child entries that will be seen before the specified group.
     */
    private fun countExpandedChildrenBefore(currentGroup: Int): Int {
        var count = 0
        val groupCount = adapter?.groupCount ?: 0
        // Only groups before currentGroup count. With no adapter the count is 0, so the scroll
        // target is just the row after the group header.
        for (i in 0 until groupCount) {
            if (i < currentGroup && binding?.list?.isGroupExpanded(i) == true) {
                count += adapter!!.getChildrenCount(i)
            }
        }
        return count
    }

    /**
     * Called when the expand icon is clicked and collapses or expands the list item.
     */
    override fun onArrowClick(index: Int) {
        if (binding?.list?.isGroupExpanded(index) == true) {
            binding?.list?.collapseGroup(index)
        } else {
            binding?.list?.expandGroup(index)
        }
    }

    /**
     * Called when an actions menu item clicked.
     *
     * @param server The clicked item.
     */
    override fun selectAsDefault(server: VpnServer) {
        if (!server.isAvailable) {
            NotificationUtil.createWarningNotificationDialogForType(
                parentActivity!!,
                WarningType.UPGRADE_TO_PAID
            ).show()
        } else {
            serversVewModel?.saveServer(server)

            // The dialog only informs the user; it does not reconnect.
            if (MyApplication.isVpnConnected) {
                showReconnectDialog()
            }
        }
        // Redraw in both branches so the list reflects the new default or the unchanged state.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Shows an alert dialog when the user selects another server while its connected to a vpn server.
     */
    private fun showReconnectDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.ReconnectForNewLocationTitle))
            .setMessage(getString(R.string.ReconnectForNewLocationWarning))
            .setCancelable(true).setPositiveButton(
                getString(R.string.Common_OK)
            ) { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * Called when an actions menu item clicked.
     *
     * @param server The clicked item.
     */
    override fun deleteClicked(server: VpnServer) {
        // A deleted server must not stay as the selected or quick server, so it is replaced by the
        // default one first. Only one of the two is reset, and the selected server takes priority.
        if (server.isSelectedServer) {
            selectAsDefault(DataUtil.getDefaultVpnServer())
        } else if (AppState.getQuickServer() != null && AppState.getQuickServer()?.id == server.id) {
            saveQuickServer(DataUtil.getDefaultVpnServer())
        }

        ServersUtils.removeMultihopServer(server)
        // Passing false skips reloading the lookup, because only the stored server set changed.
        updateServerList(false)
    }

    /**
     * Called when an actions menu item clicked.
     *
     * @param server The clicked item.
     */
    override fun deleteCustomServer(server: VpnServer) {
        // Same replacement as deleteClicked: the selected or quick server falls back to the
        // default before the custom server is removed.
        if (server.isSelectedServer) {
            selectAsDefault(DataUtil.getDefaultVpnServer())
        } else if (AppState.getQuickServer() != null && AppState.getQuickServer()?.id == server.id) {
            saveQuickServer(DataUtil.getDefaultVpnServer())
        }

        ServersUtils.removeCustomServer(server)
        updateServerList(false)
    }

    /**
     * Called when the connect button from the action menu is clicked.
     *
     * @param server The clicked item.
     */
    override fun connectClicked(server: VpnServer) {
        // the vpn is connected to this server
        if (MyApplication.isVpnConnected && server.id == (AppState.getQuickServer()?.id
                ?: AppState.getServer().id)
        ) {
            // The quick server is saved in both branches, so a later connect uses the tapped
            // server.
            saveQuickServer(server)
            parentActivity?.disconnect()
        } else {
            saveQuickServer(server)
            parentActivity?.reconnectVPN()
        }
    }

    /**
     * Sets the quick server.
     *
     * @param server The quick server.
     */
    fun saveQuickServer(server: VpnServer) {
        serversVewModel?.saveQuickServer(server)
    }

    /**
     * Notifies the search method that we can make a search for the specified text.
     */
    internal abstract fun search(text: String)

    /**
     * Called when an item is clicked from the server list.
     *
     * @param server the selected server.
     */
    override fun onClick(server: VpnServer) {
        // Both popups are inflated on the first click whatever the server type, and reused
        // afterwards.
        if (connectionView == null) {
            connectionView = parentActivity?.inflateConnectionView()
            connectionView?.setListener(this)
            connectionView?.registerBackPressListener(this)
        }

        if (multihopConnectionView == null) {
            multihopConnectionView = parentActivity?.inflateMultihopConnectionView()
            multihopConnectionView?.setListener(this)
            multihopConnectionView?.registerBackPressListener(this)
        }

        // Servers that are not available show the upgrade dialog and open no popup.
        if (!server.isAvailable) {
            NotificationUtil.createWarningNotificationDialogForType(
                parentActivity!!,
                WarningType.UPGRADE_TO_PAID
            ).show()
            return
        }

        // Check if it is single hop or multi hop
        if (server.exitServer == null) {
            // Maintenance and disabled states only block single-hop servers. Multihop entries open
            // their popup regardless.
            if (server.isInMaintenance || server.isDisabled) {
                return
            }

            // The !! depends on parentActivity having returned a view above; setVariables must
            // have run first.
            connectionView!!.showView(server)
            connectionView!!.setFocus()
        } else {
            multihopConnectionView!!.showView(server)
            multihopConnectionView!!.setFocus()
        }
    }

    /**
     * Applies on the list the specified sort type.
     * @param type the selected sort type.
     */
    override fun applySort(type: Int) {
        // If the VPN is connected, pings are not loaded and the sort view holds type 2, the
        // selection falls back to BY_AVAILABILITY and a toast explains it. The list below is then
        // refreshed with that fallback.
        if (MyApplication.isVpnConnected &&
            !PingRepository.instance.pingLoaded &&
            sortView != null && sortView!!.selectedType == 2
        ) {
            sortView?.selectedType = SortView.BY_AVAILABILITY
            if (context != null) {
                requireContext().showCustomToast(R.string.Servers_PingVPNMsg, Toast.LENGTH_LONG)
            }
        }

        updateServerList()

        // Pings start only when the requested type is 2 and a master fragment was found in
        // setVariables.
        if (type == 2 && parentMasterFragment != null) {
            PingRepository.instance.startPing(parentMasterFragment ?: ServersMasterFragment())
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentServerListBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment, not shared with the activity.
        serversVewModel = ViewModelProviders.of(this).get(ServersViewModel::class.java)

        observeLookup()
        observeServers()
        observeRequestError()
        setVariables()
        binding?.reloadServers?.setOnClickListener {
            refreshServerListIfNecessary()
        }
    }

    /**
     * Called when the favorite action item is clicked.
     *
     * @param server The selected server.
     */
    override fun onFavoritesClick(server: VpnServer) {
        if (!server.isAvailable) {
            NotificationUtil.createWarningNotificationDialogForType(
                parentActivity!!,
                WarningType.UPGRADE_TO_PAID
            ).show()
        } else {
            AppState.addRemoveFavorite(server)
            updateServerList()
        }
    }

    /**
     * Starts observing the servers.
     */
    open fun observeServers() {}

    /**
     * Starts observing the lookup.
     */
    open fun observeLookup() {}

    /**
     * Observes request errors.
     */
    open fun observeRequestError() {}

    /**
     * Sets the important variables.
     */
    internal open fun setVariables() {
        adapter = ServersListAdapter(requireActivity(), this, binding!!.list)
        binding?.list?.setAdapter(adapter)
        binding?.list?.setOnGroupExpandListener(this)
        // Rows let their own child views take focus, while the list itself does not.
        binding?.list?.setItemsCanFocus(true)
        binding?.list?.isFocusable = false
        // parentActivity and parentMasterFragment are set only here. Until then, the popups and
        // ping start do nothing.
        parentActivity = activity as? TabBarActivity
        parentMasterFragment = parentFragment as? ServersMasterFragment
    }

    /**
     * Shows the network list and updates it.
     */
    open fun showNetworkList() {
        // Skips view changes once the fragment has no activity.
        if (isDetached || activity == null) {
            return
        }

        binding?.emptyList?.visibility = View.GONE
        binding?.reloadServers?.visibility = View.GONE
        binding?.list?.visibility = View.VISIBLE

        updateServerList()
    }

    /**
     * Shows the progress list item.
     */
    open fun showNetworkProgress() {
        // When servers are already loaded, the current list stays visible during a refresh instead
        // of being replaced by the spinner.
        if (isDetached || activity == null || ServersViewModel.servers.value != null && !ServersViewModel.servers.value!!.isEmpty()) {
            return
        }

        binding?.loadingProgress?.visibility = View.VISIBLE
        binding?.emptyList?.visibility = View.GONE
        binding?.reloadServers?.visibility = View.GONE
        binding?.list?.visibility = View.GONE
    }

    /**
     * Hides the progress list item.
     */
    open fun hideNetworkProgress() {
        binding?.loadingProgress?.visibility = View.GONE
    }

    /**
     * Shows error retrieving the server list and adds the reload button.
     */
    open fun showError(msg: String) {
        if (isDetached || activity == null) {
            return
        }

        binding?.emptyList?.visibility = View.VISIBLE
        binding?.reloadServers?.visibility = View.VISIBLE
        binding?.reloadServers?.setText(R.string.Common_TryAgain)
        binding?.emptyList?.text = getString(R.string.Message_CouldntLoadNetworksError)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the shared server value makes showNetworkProgress show the spinner again when
        // the view is recreated.
        ServersViewModel.servers.value = null
    }
}
