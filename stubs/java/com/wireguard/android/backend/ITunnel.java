// Stand-in for the classes of the WireGuard fork that the served com.wireguard.android:tunnel AAR
// lacks, a VPN engine being a device: it takes the Config that the app builds and moves through the
// states that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the
// members the app calls.
package com.wireguard.android.backend;

/**
 * A named tunnel that is up or down.
 */
public interface ITunnel {

    enum State {
        DOWN,
        UP
    }

    String getName();

    State getState();
}
