/*
 * Measures round-trip times to the server list held by ServersViewModel and refreshes a
 * ServersMasterFragment as results arrive. startPing checks connectivity and fetches network
 * settings. startPingLoop then starts a repeating UI refresh and passes the list to startPings,
 * which pings eligible servers on background threads and recurses into children. Once every
 * top-level server has reported, finishPing stops the timer and marks the results loaded. Later,
 * getPing and mapPingIfNecessary copy the stored times onto a freshly fetched list.
 */
package com.android.vpn.repositories

import android.os.SystemClock
import com.android.vpn.MyApplication
import com.android.vpn.fragments.ServersMasterFragment
import com.android.vpn.models.VpnServer
import com.android.vpn.onlineCheck.EndpointsManager
import com.android.vpn.utils.AppScope
import com.android.vpn.utils.AutoConnectUtil
import com.android.vpn.viewmodels.ServersViewModel
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PingRepository {

    /**
     * True from startPing until finishPing, or until startPingLoop finds no servers. While it is
     * set, a new run cannot start.
     */
    var pingInProgress = false
    /**
     * Set when a run finishes and never cleared in this class. Until then, mapPingIfNecessary
     * copies nothing.
     */
    var pingLoaded = false
    /**
     * Counts top-level servers that are done, whether their ping succeeded or threw. startPingLoop
     * resets it to zero for each run.
     */
    private var completedCount = 0

    companion object {
        val instance = PingRepository()
    }

    private fun finishPing(
        fragment: ServersMasterFragment,
        timer: Timer
    ) {
        timer.cancel()
        pingInProgress = false
        pingLoaded = true

        updateFragment(fragment)
    }

    /**
     * Level 0 is the top-level list and level 1 is a server's children. Default, custom,
     * unavailable, stream and noPing servers are skipped.
     */
    private fun startPings(
        servers: List<VpnServer>,
        level: Int,
        fragment: ServersMasterFragment,
        timer: Timer
    ) {
        val filteredServers = ArrayList<VpnServer>()

        for (server in servers) {
            if (
                !server.isDefaultServer
                && !server.isCustomServer
                && server.isAvailable
                && !server.isStream
                && !server.noPing
            ) {
                filteredServers.add(server)
            }
        }

        // With nothing to ping, no completion count could reach the total, so a top-level run
        // ends at once.
        if (filteredServers.isEmpty()) {
            if (level == 0)
                finishPing(fragment, timer)
            return
        }

        // Each call starts one thread that pings its servers one after another. A server that has
        // children starts a separate thread for them, and this thread moves on to the next server
        // without waiting.
        Thread {
            for (server in filteredServers) {
                try {

                    server.ping = pingServer(server)

                    // Child servers are pinged as a nested level and don't count toward the top-level total
                    if (server.children != null && server.children!!.isNotEmpty()) {
                        startPings(server.children!!, 1, fragment, timer)
                    }

                    // Example: with three eligible top-level servers, the run finishes when the
                    // third increment makes completedCount equal 3, even if child threads are
                    // still pinging.
                    if (level == 0 && ++completedCount == filteredServers.size)
                        finishPing(fragment, timer)

                } catch (e: Exception) {
                    // A failed ping keeps the server's previous ping value and still counts as
                    // done, so one unreachable host cannot stall the run.
                    if (level == 0 && ++completedCount == filteredServers.size)
                        finishPing(fragment, timer)
                }

            }
        }.start()
    }

    private fun startPingLoop(fragment: ServersMasterFragment) {
        val allServers = ServersViewModel.servers.value
        if (allServers == null || allServers.isEmpty()) {
            pingInProgress = false
            return
        }

        pingInProgress = true
        completedCount = 0

        val timer = Timer()
        // Refreshes the fragment every 2 seconds, starting 2 seconds after scheduling, until
        // finishPing cancels the timer.
        timer.schedule(object : TimerTask() {
            override fun run() {

                updateFragment(fragment)
            }
        }, 2000, 2000)

        updateFragment(fragment)

        startPings(allServers, 0, fragment, timer)
    }

    /**
     * Posts to the main dispatcher because callers run on timer, worker and network threads. A
     * detached fragment is not updated.
     */
    private fun updateFragment(fragment: ServersMasterFragment) {
        AppScope.get().launch(Dispatchers.Main) {
            if (!fragment.isDetached) {
                fragment.updateUI()
            }
        }
    }

    fun getPing(server: VpnServer): Long {
        val allServers = ServersViewModel.servers.value
        if (allServers == null || allServers.isEmpty())
            return 0

        // A parentId of 0 marks a top-level server. Otherwise only the direct children of each
        // top-level server are searched. Returns 0 when no id matches.
        if (server.parentId == 0) {
            for (tempServer in allServers) {
                if (tempServer.id == server.id)
                    return tempServer.ping
            }
        } else {
            for (tempServer in allServers) {
                if (tempServer.children == null)
                    continue

                for (tempServer2 in tempServer.children!!) {
                    if (tempServer2.id == server.id)
                        return tempServer2.ping
                }
            }
        }

        return 0
    }

    fun mapPingIfNecessary(newServerList: List<VpnServer>) {
        val allServers = ServersViewModel.servers.value
        if (allServers == null || allServers.isEmpty())
            return

        if (!pingLoaded)
            return

        for (server in newServerList) {
            server.ping = getPing(server)

            if (server.children != null && server.children!!.isNotEmpty()) {
                mapPingIfNecessary(server.children!!)
            }
        }
    }

    /**
     * Hostname resolution happens first and is outside the timing, which covers only the TCP
     * connect to port 8443. A successful connect is closed and turned into an IOException. Any
     * exception other than ConnectException, such as a timeout, propagates to the caller.
     */
    @Throws(IOException::class)
    fun pingServer(server: VpnServer, timeoutMs: Int = 5000): Long {
        val host = InetAddress.getByName(server.hostname)
        val socket: Socket
        var start: Long = 0

        try {
            socket = Socket()
            val port = 8443
            val socketAddress = InetSocketAddress(host.hostAddress, port)

            start = SystemClock.elapsedRealtime()
            socket.connect(socketAddress, timeoutMs)
            socket.close()
            // Only a refused connection yields a measured time; anything else is treated as a failure
            throw IOException()
        } catch (ex: ConnectException) {
            val end: Long = SystemClock.elapsedRealtime()
            val duration: Long = end - start
            return duration
        }

    }

    /**
     * Returns silently while the VPN is connected, when no connection is available, or while a run
     * is already in progress.
     */
    fun startPing(fragment: ServersMasterFragment) {
        if (MyApplication.isVpnConnected)
            return

        if (!AutoConnectUtil.connectionAvailable())
            return

        if (pingInProgress)
            return

        // Set before the network-settings request so that a second call during that request is
        // ignored. The run continues to startPingLoop whether the request succeeds or fails.
        pingInProgress = true

        EndpointsManager.instance.getNetworkSettings(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                startPingLoop(fragment)
            }

            override fun onResponse(call: Call, response: Response) {
                startPingLoop(fragment)
            }
        })
    }
}
