// Stand-in for the classes of the WireGuard fork that the served com.wireguard.android:tunnel AAR
// lacks, a VPN engine being a device: it takes the Config that the app builds and moves through the
// states that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the
// members the app calls.
package com.wireguard.android.util;

import android.content.Context;

import com.wireguard.android.model.TunnelManager;

/**
 * Made once with a Context; from then on getTunnelManager() gives the process's TunnelManager.
 */
public class Manager {

    private static TunnelManager tunnelManager;

    public Manager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (Manager.class) {
            if (tunnelManager == null) {
                VpnStatus.setLogDirectory(app.getFilesDir());
                tunnelManager = new TunnelManager(app);
            }
        }
    }

    /**
     * @throws IllegalStateException when no Manager was made yet
     */
    public static synchronized TunnelManager getTunnelManager() {
        if (tunnelManager == null) {
            throw new IllegalStateException("Manager(Context) must be made first");
        }
        return tunnelManager;
    }
}
