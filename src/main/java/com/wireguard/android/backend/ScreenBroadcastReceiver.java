/*
 * Reacts to screen-on broadcasts by checking the active network and, depending on a socket probe
 * and the owner and host fields, asking VpnManagerService's companion to start its reconnect
 * service through reflection. register installs the receiver and clears host. Each broadcast then
 * runs handleNetworkChange on its own thread. setOwner and setHost fill the shared fields that
 * choose the branch, so they decide what later broadcasts do.
 */
package com.wireguard.android.backend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.android.vpn.services.VpnManagerService;
import com.wireguard.android.model.TunnelManager;
import com.wireguard.android.util.VpnStatus;
import com.wireguard.config.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

import unnamed.ReconnectCallback;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
    public TunnelManager owner;
    /**
     * Reset to null by every register. While null, handleNetworkChange defers to ReconnectCallback
     * or, with no owner, reconnects directly. Once set, it reconnects only when the probe is not
     * refused and the network is connected.
     */
    public String host = null;


    /**
     * Acts only when the given network info is non-null and connected; otherwise it returns
     * without doing anything. Reflection failures are logged rather than thrown.
     */
    public static void reconnectAfterDrop(final NetworkInfo currentNetworkInfo, final Context context, com.wireguard.config.Config config, Throwable e) {
        try {
            if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
                Method method3 = VpnManagerService.Companion.class.getMethod("startWireGuardReconnectServiceSafely", Context.class);
                // The companion is built through its no-arg declared constructor, made accessible,
                // before startWireGuardReconnectServiceSafely is invoked with the context.
                // handleNetworkChange repeats this sequence.
                Constructor<VpnManagerService.Companion> constructor1 = VpnManagerService.Companion.class.getDeclaredConstructor();
                constructor1.setAccessible(true);
                VpnManagerService.Companion instance3 = constructor1.newInstance();
                method3.invoke(instance3,context);
                VpnStatus.logDebug("Connection drop. Reconnecting 3");
                return;
            }
        }
        catch (Exception e2){
            VpnStatus.logDebug("Reconnecting 3 error, "+e2.getLocalizedMessage());
        }
    }

    // Returns true only when the probe connection is actively refused.
    public final boolean isConnectRefused() {
        try {
            Socket dummySocket = new Socket();
            // Waits at most 3000 ms. A timeout is not a ConnectException, so it counts as not
            // refused and returns false. The probe host is the setting "wireguard.probe.host".
            dummySocket.connect(new InetSocketAddress(System.getProperty("wireguard.probe.host", "10.255.255.250"), 8443), 3000);
            dummySocket.close();
            VpnStatus.logDebug("Socket connect successful");
            return false;
        } catch (ConnectException ce) {
            return true;
        }
        catch (Exception e) {
            // Unreachable hosts, timeouts and other errors land here and count as not refused,
            // which lets handleNetworkChange go on to reconnect.
            VpnStatus.logDebug("Socket connect error: "+e);
            return false;
        }
    }
    public final void handleNetworkChange(Context context) {
        try {
            // Get connection manager
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Get current active network info
            NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
            TunnelManager currentOwner = this.owner;
            // With an owner and a non-null c, the probe decides, and a refused probe leads to no
            // action. Without them, a reconnect starts only if host is unset and the network is
            // connected.
            if (currentOwner != null && currentOwner.c != null) {
                if (!isConnectRefused()) {
                    if (host != null) {
                        if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
                            try {
                                Method method2 = VpnManagerService.Companion.class.getMethod("startWireGuardReconnectServiceSafely", Context.class);
                                Constructor<VpnManagerService.Companion> constructor2 = VpnManagerService.Companion.class.getDeclaredConstructor();
                                constructor2.setAccessible(true);
                                VpnManagerService.Companion instance2 = constructor2.newInstance();
                                method2.invoke(instance2, context);
                                VpnStatus.logDebug("Connection drop. Reconnecting 2");
                            } catch (Exception e2) {
                                VpnStatus.logDebug("Reconnecting 2 error, " + e2.getLocalizedMessage());
                            }
                        }
                    }
                    else {
                        // With no host set, the decision passes to ReconnectCallback once the
                        // config future completes, along with the network info read above.
                        owner.c.getConfigAsync().whenComplete(new ReconnectCallback(currentNetworkInfo, context));
                    }
                } else {
                    VpnStatus.logDebug("No action necessary");
                }
            }
            else {
                try {
                    if (host == null && currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
                        Method method1 = VpnManagerService.Companion.class.getMethod("startWireGuardReconnectServiceSafely", Context.class);
                        Constructor<VpnManagerService.Companion> constructor1 = VpnManagerService.Companion.class.getDeclaredConstructor();
                        constructor1.setAccessible(true);
                        VpnManagerService.Companion instance1 = constructor1.newInstance();
                        method1.invoke(instance1, context);
                        VpnStatus.logDebug("Connection drop. Reconnecting 1");
                    }
                } catch (Exception e1) {
                    VpnStatus.logDebug("Reconnecting 1 error, " + e1.getLocalizedMessage());
                }
            }
        } catch (Exception outE) {}
    }

    public void register(Context context) {
        try {
            // Clearing any host left from an earlier registration makes each registration start on
            // the host-null branches.
            host = null;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);

            if (Build.VERSION.SDK_INT >= 33) {
                // Context.RECEIVER_EXPORTED and the three-argument overload exist only from API
                // 33, so older versions use the two-argument call.
                context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
        } catch (Exception e) { }
    }

    public void unregister(Context context) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Swallowing it makes a repeated unregister harmless.
            context.unregisterReceiver(this);
        } catch (Exception e) { }
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // The probe can block for up to 3000 ms, and Android forbids network I/O on the main
        // thread where onReceive runs. Each broadcast therefore gets its own thread, and
        // overlapping runs are possible.
        new Thread(() -> handleNetworkChange(context)).start();
    }


    public void setHost(String host) {
        this.host = host;
    }

    public void setOwner(TunnelManager owner) {
        this.owner = owner;
    }
}
