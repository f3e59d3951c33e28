// Stand-in for the classes of the WireGuard fork that the served com.wireguard.android:tunnel AAR
// lacks, a VPN engine being a device: it takes the Config that the app builds and moves through the
// states that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the
// members the app calls.
package com.wireguard.android.model;

import android.os.Handler;
import android.os.Looper;

import com.wireguard.android.backend.ITunnel;
import com.wireguard.config.Config;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionStage;

/**
 * A tunnel of the TunnelManager: its name, its config and whether it is up. Its listener hears
 * every change of state, on the main looper.
 */
public class Tunnel implements ITunnel {

    public interface VpnStateListener {
        void stateChanged(ITunnel.State state);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TunnelManager mManager;
    private final String mName;
    private volatile Config mConfig;
    private volatile State mState = State.DOWN;
    private volatile VpnStateListener mListener;

    Tunnel(TunnelManager manager, String name, Config config) {
        mManager = manager;
        mName = name;
        mConfig = config;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public State getState() {
        return mState;
    }

    /**
     * Brings the tunnel up or down. The stage gives the state it ended in: DOWN when UP failed. It
     * completes after the listener has heard the change.
     */
    public CompletionStage<State> setState(State state) {
        return mManager.setTunnelState(this, state);
    }

    public Config getConfig() {
        return mConfig;
    }

    public CompletionStage<Config> getConfigAsync() {
        Config config = mConfig;
        if (config == null) {
            CompletableFuture<Config> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException("Tunnel " + mName + " has no config"));
            return failed;
        }
        return CompletableFuture.completedFuture(config);
    }

    public CompletionStage<Config> setConfig(Config config) {
        return mManager.setTunnelConfig(this, config);
    }

    public void setVpnStateListener(VpnStateListener listener) {
        mListener = listener;
    }

    void onConfigChanged(Config config) {
        mConfig = config;
    }

    /**
     * @return completes once the listener has heard the change, or at once when there is none
     */
    CompletableFuture<State> onStateChanged(final State state) {
        if (mState == state) {
            return CompletableFuture.completedFuture(state);
        }
        mState = state;
        CompletableFuture<State> heard = new CompletableFuture<>();
        MAIN.post(() -> {
            VpnStateListener listener = mListener;
            if (listener != null) {
                listener.stateChanged(state);
            }
            heard.complete(state);
        });
        return heard;
    }
}
