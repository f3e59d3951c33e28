/*
 * Fetches VPN server lists from every configured network, merges them into one deduplicated,
 * sorted list, and hands it to the stored listener. getServers sends one request per network. Each
 * reply that reaches its handler runs in AppScope under a one-permit semaphore, which appends the
 * servers and counts finished networks; the last one calls handleFetchedServers. That method
 * refreshes the saved selected, quick and multihop servers with the fresh data, drops hidden
 * servers, may add a default server, and sorts. The loading flag blocks overlapping fetches, and
 * the BaseRepository overrides either restart the fetch or report an error.
 */
package com.android.vpn.repositories

import com.android.vpn.AppState
import com.android.vpn.MyApplication
import com.android.vpn.R
import com.android.vpn.errors.APIError
import com.android.vpn.errors.UnknownError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.models.VpnServer
import com.android.vpn.models.responses.Network
import com.android.vpn.retrofit.RetrofitServiceFactory
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.DataUtil
import com.android.vpn.utils.ServersUtils
import com.android.vpn.viewmodels.BaseViewModel
import com.android.vpn.viewmodels.ServersViewModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Collections

/**
 * Repository wrapper around the APIService network function.
 */
class ServersRepository : BaseRepository() {

    /**
     * Receives the final list or error, and is reused by onOnlineChecked for the retry; it is
     * replaced only when a call gets past the loading guard.
     */
    var listener: APIResponse<List<VpnServer>>? = null
    /**
     * True from an accepted getServers call until the last network's reply is merged or an error
     * is reported; while true, getServers returns at once without touching the listener.
     */
    private var loading = false

    /** Fetches the list of servers from the API */
    fun getServers(listener: APIResponse<List<VpnServer>>?) {
        if (loading) { return }
        loading = true
        this.listener = listener

        // Get available networks
        val networks = AppState.getConfiguration().networkList
        // With no configured networks, a localized error goes straight to the listener and the
        // flag is cleared, so a later call can try again.
        if (networks.isNullOrEmpty()) {
            listener?.onResponse(ResponseWrapper(null,
                UnknownError(MyApplication.get().getString(R.string.Message_TryAgainLater)))
            )
            loading = false
            return
        }
        
        if (networks.size > 0) {

            // List of servers
            val allServers = arrayListOf<VpnServer>()
            
            // Watch for the end of the loop
            val allNetworksSize = networks.size    
            // These locals are shared by every network's callback; with three networks the count
            // goes 1, 2, 3 whatever order the replies arrive in, and only the reply that reaches 3
            // triggers the merge.
            var currentNetwork = 0
            val semaphore = Semaphore(1)
            
            for (network in networks) {
                fetchNetworkServers(network, object: APIResponse<List<VpnServer>> {
                    
                    override fun onResponse(responseWrapper: ResponseWrapper<List<VpnServer>>) {
                        AppScope.get().launch {
                            // With a single permit, only one launched block at a time appends to
                            // allServers and advances currentNetwork.
                            semaphore.acquire()
                            // A reply with null data still counts toward completion, so a network
                            // that fails or returns an error status just contributes no servers.
                            responseWrapper.data?.let {
                                if (!it.isEmpty()) allServers.addAll(it)
                            }
                            currentNetwork += 1
                            if (currentNetwork == allNetworksSize) {
                                handleFetchedServers(allServers)
                                loading = false
                            }
                            semaphore.release()
                        }
                    }
                })
            }
        }
    }

    private fun fetchNetworkServers(network: Network, handler: APIResponse<List<VpnServer>>) {

        // Token to authenticate the request
        val token = if (network.isPrivate) AppState.getToken() else null

        // Fetch the servers
        val service = RetrofitServiceFactory.instance().get()

        // A null url becomes an empty path; one leading slash is removed so Retrofit resolves the
        // path relative to its base URL instead of from the host root.
        service.getNetwork((network.url ?: "").stripLeadingSlash(), token)
            .enqueue(object: Callback<List<VpnServer>> {
                override fun onFailure(call: Call<List<VpnServer>>, t: Throwable) {
                    // In this branch the handler is not called; checkEndpoints takes over and the
                    // outcome comes back through onOnlineChecked or reachedEndOfList.
                    if (!isApiReachable(t)) {
                        checkEndpoints(t)
                    } else {
                        handler.onResponse(ResponseWrapper(null, null))
                    }
                }
                override fun onResponse(call: Call<List<VpnServer>>,
                                        response: Response<List<VpnServer>>) {
                    // Set for any HTTP response, including error statuses, since the server was
                    // reached.
                    BaseViewModel.apiSuccess.value = true
                    if (response.isSuccessful) {
                        handler.onResponse(ResponseWrapper(response.body(), null))

                    } else if (response.code() == 304) {
                        // On 304 the list already held by ServersViewModel, without its default
                        // server, goes through the per-network handler and the merge.
                        handler.onResponse(ResponseWrapper(
                            ServersViewModel.servers.value?.filter { !it.isDefaultServer }, null))

                    } else {
                        // Any other status is treated as a network with no servers.
                        handler.onResponse(ResponseWrapper(null, null))
                    }
                }
            }
        )
    }

    /**
     * Counts only the isAvailable flag, ignoring maintenance and disabled flags, so a list with
     * two available servers, one in maintenance, yields 2.
     */
    fun countAvailableServers(servers: List<VpnServer>): Int {
        var count = 0
        for (server in servers) {
            if (server.isAvailable) {
                count++
            }
        }
        return count
    }

    /**
     * Returns the first server in list order that is available, not in maintenance and not
     * disabled, or null if none is.
     */
    fun findAvailableServer(servers: List<VpnServer>): VpnServer? {
        for (server in servers) {
            if (server.isAvailable && !server.isInMaintenance && !server.isDisabled) {
                return server
            }
        }
        return null
    }

    private fun handleFetchedServers(allServers: ArrayList<VpnServer>) {

        // Add servers to the list removing duplicates
        // and maintaining the order
        var serverList = arrayListOf<VpnServer>()
        // Equality decides duplicates; a repeat removes the earlier copy and appends the new one,
        // so [A, B, A'] becomes [B, A'] and the last occurrence wins.
        for (it in allServers) {
            if (serverList.contains(it)) {
                serverList.remove(it)
            }
            serverList.add(it)
        }

        // Get the previous selected servers from AppState 
        val server = AppState.getServer()
        val quickServer = AppState.getQuickServer()

        for (it in serverList) {
            var children = it.children
            if (children != null) {
                for (child in children) {
                    // Children record their parent's id before any of them can be saved as a
                    // selection.
                    child.parentId = it.id
                    if (child.id == server.id && !child.isDefaultServer) {
                        AppState.save(child)
                    }
                    if (quickServer != null &&
                        (child.id == quickServer.id) && !child.isDefaultServer) {
                        AppState.saveQuickServer(child)
                    }
                }
            }
            if (it.id == server.id && !it.isDefaultServer) {
                AppState.save(it)
            }
            if (quickServer != null &&
                (it.id == quickServer.id) && !it.isDefaultServer) {
                AppState.saveQuickServer(it)
            }
        }

        // Update multihop servers
        updateMultihopServers(serverList)

        // Remove hidden servers
        serverList = serverList.filter { server -> !server.isHidden()} as ArrayList<VpnServer>

        // Remove hidden servers from children
        for (server in serverList) {
            // A null children list stays null; otherwise hidden children are dropped.
            server.children = server.children?.filter { child ->
                !child.isHidden()
            } as ArrayList<VpnServer>?
        }

        // First create default and quick server
        val availableServersCount = countAvailableServers(serverList)
        // With three available servers a default server is inserted; with exactly one, that server
        // becomes both selected and quick server; with none, nothing changes.
        if (availableServersCount > 1) {
            // Add default server
            serverList.add(0, DataUtil.getDefaultVpnServer())
        } else if (availableServersCount == 1) {
            // Avoid using the automatic server if
            // there is only one available server
            findAvailableServer(serverList)?.apply {
                AppState.save(this)
                AppState.saveQuickServer(this)
            }
        }

        // Sort the server list
        Collections.sort(serverList, ServersUtils.nameComparator)

        // Return the servers
        listener?.onResponse(ResponseWrapper(serverList, null))
    }
    
    /**
     * Only one leading slash is removed: "/a" becomes "a", "//a" becomes "/a".
     */
    @JvmName("stripNetworkLeadingSlash")
    private fun String.stripLeadingSlash() : String {
        if (this.startsWith("/")) {
            return this.substring(1, this.length)
        } else {
            return this
        }
    }

    /**
     * Update multihop servers by finding similar servers in
     * the server list
     **/
    private fun updateMultihopServers(serverList: List<VpnServer>) {

        // Update multihop servers with the latest names from the
        // newly fetched server list
        val hops = AppState.getMultihop()
        // A hop is added once for every match, so it may appear several times here until
        // removeDuplicateServers at the end.
        val similarServers = arrayListOf<VpnServer>()
        for (hop in hops) {
            for (server in serverList) {

                val id = server.id

                // Similar server grouped in the same category
                if (id == hop.entryId) {
                    hop.displayName = server.displayName
                    hop.description = server.description
                    hop.tags = server.tags
                    similarServers.add(hop)
                    // A top-level match skips that server's children.
                    continue

                } else if (id == hop.exitServer?.id) {
                    hop.exitServer?.displayName = server.displayName
                    hop.exitServer?.description = server.description
                    hop.exitServer?.tags = server.tags
                    similarServers.add(hop)
                    continue
                }
                
                // Similar server grouped in a specific category
                for (child in server.children ?: listOf()) {
                    
                    val id = child.id
                    
                    // Child matches do not stop the loop, so later children can overwrite the same
                    // hop's fields again.
                    if (id == hop.entryId) {
                        hop.displayName = child.displayName
                        hop.description = child.description
                        hop.tags = child.tags
                        similarServers.add(hop)

                    } else if (id == hop.exitServer?.id) {
                        hop.exitServer?.displayName = child.displayName
                        hop.exitServer?.description = child.description
                        hop.exitServer?.tags = child.tags
                        similarServers.add(hop)
                    }
                }
            }
        }

        // Update possible multihop or regular server selected 
        val server = AppState.getServer()
        val quickServer = AppState.getQuickServer()

        // Only a multihop selection, one with an exit server, is refreshed; a hop must match both
        // entry and exit ids, and the selection is saved even when nothing matched.
        if (server.exitServer != null) {
            for (hop in similarServers) {

                if (server.entryId == hop.entryId) {
                    if (server.exitServer?.id == hop.exitServer?.id) {
                        // Replace server values
                        server.displayName = hop.displayName
                        server.description = hop.description
                        server.tags = hop.tags
                        server.exitServer?.displayName = hop.exitServer?.displayName
                        server.exitServer?.description = hop.exitServer?.description
                        server.exitServer?.tags = hop.exitServer?.tags
                        break
                    }
                }
            }
            AppState.save(server)
        }

        // Same refresh as above for the quick server, which may be null.
        if (quickServer?.exitServer != null) {
            for (hop in similarServers) {

                if (quickServer.entryId == hop.entryId) {
                    if (quickServer.exitServer?.id == hop.exitServer?.id) {
                        // Replace server values
                        quickServer.displayName = hop.displayName
                        quickServer.description = hop.description
                        quickServer.tags = hop.tags
                        quickServer.exitServer?.displayName = hop.exitServer?.displayName
                        quickServer.exitServer?.description = hop.exitServer?.description
                        quickServer.exitServer?.tags = hop.exitServer?.tags
                        break
                    }
                }
            }
            AppState.saveQuickServer(quickServer)
        }

        // Save multihop servers
        AppState.saveMultihop(removeDuplicateServers(similarServers))
    }

    /**
     * Keeps the first occurrence by equality, unlike the merge in handleFetchedServers, which
     * keeps the last.
     */
    fun removeDuplicateServers(servers: List<VpnServer>): List<VpnServer> {
        var uniqueServers = arrayListOf<VpnServer>()
        for (server in servers) {
            if (!uniqueServers.contains(server)) {
                uniqueServers.add(server)
            }
        }
        return uniqueServers
    }

    override fun onOnlineChecked() {
        // Repeat the server fetch
        loading = false
        getServers(listener)
    }

    override fun reachedEndOfList(error: String) {
        // The error goes to the stored listener, then the flag is cleared so a new fetch can
        // start.
        listener?.onResponse(ResponseWrapper(null, APIError(error)))
        loading = false
    }

    companion object {
        private var sharedInstance: ServersRepository? = null
        /**
         * Created on first call and reused afterwards, so every caller shares the listener and the
         * loading flag.
         */
        fun instance(): ServersRepository {
            if (sharedInstance == null)
                sharedInstance = ServersRepository()
            return sharedInstance!!
        }
    }
}
