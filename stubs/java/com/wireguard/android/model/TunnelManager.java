// Stand-in for the classes of the WireGuard fork that the served com.wireguard.android:tunnel AAR
// lacks, a VPN engine being a device: it takes the Config that the app builds and moves through the
// states that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the
// members the app calls.
package com.wireguard.android.model;

import android.content.Context;
import android.net.VpnService;

import com.wireguard.android.backend.ITunnel;
import com.wireguard.android.backend.ScreenBroadcastReceiver;
import com.wireguard.android.util.VpnStatus;
import com.wireguard.config.Config;
import com.wireguard.config.InetEndpoint;
import com.wireguard.config.Peer;
import com.wireguard.util.SortedKeyedList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

/**
 * The tunnels, each saved as &lt;name&gt;.conf in filesDir, and the one backend that runs at most one
 * of them at a time. Bringing a tunnel up checks its config the way the backend would (addresses,
 * a peer with an endpoint, VPN permission); a failure leaves it DOWN.
 */
public class TunnelManager {

    private static final String CONFIG_SUFFIX = ".conf";

    private final Context mContext;
    private final SortedKeyedList<String, Tunnel> mTunnels = new SortedKeyedList<>();

    /**
     * The tunnel that is up, or null. The fork's backend keeps it in a field of this name, which
     * com.wireguard.android.backend.ScreenBroadcastReceiver reads.
     */
    public volatile Tunnel c;

    /** Reconnects a dropped tunnel when the screen comes on: registered while a tunnel is up. */
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();

    public TunnelManager(Context context) {
        mContext = context;
        mScreenReceiver.setOwner(this);
        File[] files = context.getFilesDir().listFiles((dir, name) -> name.endsWith(CONFIG_SUFFIX));
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().substring(0, file.getName().length() - CONFIG_SUFFIX.length());
            if (com.wireguard.android.backend.Tunnel.isNameInvalid(name)) {
                continue;
            }
            try (InputStream in = new FileInputStream(file)) {
                mTunnels.put(name, new Tunnel(this, name, Config.parse(in)));
            } catch (Exception e) {
                VpnStatus.logDebug("Tunnel " + name + " not loaded: " + e.getMessage());
            }
        }
    }

    private static <T> CompletableFuture<T> failed(Exception e) {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(e);
        return future;
    }

    public synchronized CompletionStage<SortedKeyedList<String, Tunnel>> getTunnels() {
        return CompletableFuture.completedFuture(mTunnels);
    }

    public synchronized CompletionStage<Tunnel> create(String name, Config config) {
        if (com.wireguard.android.backend.Tunnel.isNameInvalid(name)) {
            return failed(new IllegalArgumentException("Invalid tunnel name " + name));
        }
        if (mTunnels.containsKey(name)) {
            return failed(new IllegalArgumentException("Tunnel " + name + " already exists"));
        }
        Tunnel tunnel = new Tunnel(this, name, config);
        save(name, config);
        mTunnels.put(name, tunnel);
        VpnStatus.logDebug("Tunnel " + name + " created");
        return CompletableFuture.completedFuture(tunnel);
    }

    synchronized CompletionStage<Config> setTunnelConfig(Tunnel tunnel, Config config) {
        tunnel.onConfigChanged(config);
        save(tunnel.getName(), config);
        VpnStatus.logDebug("Tunnel " + tunnel.getName() + " config set");
        return CompletableFuture.completedFuture(config);
    }

    synchronized CompletionStage<ITunnel.State> setTunnelState(Tunnel tunnel, ITunnel.State state) {
        if (state == ITunnel.State.DOWN) {
            VpnStatus.logDebug("Tunnel " + tunnel.getName() + " down");
            return bringDown(tunnel);
        }
        String error = check(tunnel.getConfig());
        if (error != null) {
            VpnStatus.logDebug("Tunnel " + tunnel.getName() + " not brought up: " + error);
            return bringDown(tunnel);
        }
        Tunnel running = c;
        if (running != null && running != tunnel) {
            running.onStateChanged(ITunnel.State.DOWN);
            VpnStatus.logDebug("Tunnel " + running.getName() + " down");
        }
        if (running == null) {
            mScreenReceiver.register(mContext);
        }
        c = tunnel;
        VpnStatus.logDebug("Tunnel " + tunnel.getName() + " up to " + endpoints(tunnel.getConfig()));
        return tunnel.onStateChanged(ITunnel.State.UP);
    }

    /** Takes the tunnel down; when it was the running one, the screen receiver goes with it. */
    private CompletionStage<ITunnel.State> bringDown(Tunnel tunnel) {
        if (c == tunnel) {
            c = null;
            mScreenReceiver.unregister(mContext);
        }
        return tunnel.onStateChanged(ITunnel.State.DOWN);
    }

    /**
     * @return why the backend could not bring this config up, or null
     */
    private String check(Config config) {
        if (config == null) {
            return "no config";
        }
        if (VpnService.prepare(mContext) != null) {
            return "VPN permission not granted";
        }
        if (config.getInterface().getAddresses().isEmpty()) {
            return "the interface has no address";
        }
        if (config.getPeers().isEmpty()) {
            return "no peer";
        }
        for (Peer peer : config.getPeers()) {
            if (!peer.getEndpoint().isPresent()) {
                return "a peer has no endpoint";
            }
            if (peer.getAllowedIps().isEmpty()) {
                return "a peer has no allowed IPs";
            }
        }
        return null;
    }

    private static String endpoints(Config config) {
        StringBuilder sb = new StringBuilder();
        for (Peer peer : config.getPeers()) {
            InetEndpoint endpoint = peer.getEndpoint().orElse(null);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(endpoint);
        }
        return sb.toString();
    }

    private void save(String name, Config config) {
        if (config == null) {
            return;
        }
        try (Writer out = new FileWriter(new File(mContext.getFilesDir(), name + CONFIG_SUFFIX))) {
            out.write(config.toWgQuickString());
        } catch (Exception e) {
            VpnStatus.logDebug("Tunnel " + name + " not saved: " + e.getMessage());
        }
    }
}
