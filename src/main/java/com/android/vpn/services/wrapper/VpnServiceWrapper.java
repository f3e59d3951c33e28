package com.android.vpn.services.wrapper;

import com.android.vpn.models.HostnameIp;

import java.io.IOException;

/**
 * One VPN protocol (IKEv2, OpenVPN, WireGuard, SSTP) as VpnManagerService drives it. Java, so that
 * Kotlin callers may read getVpnLogContent() as the property vpnLogContent, and so that the
 * implementations may take connect's credentials as String or String?.
 */
public interface VpnServiceWrapper {

    /**
     * Starts a connection to the resolved server with the account credentials.
     */
    void connect(String username, String password, HostnameIp hostnameIp);

    void disconnect() throws Exception;

    /**
     * Attaches to the protocol's engine so its state reaches this wrapper.
     */
    void bindService();

    void unbindService();

    /**
     * @return the engine's log file, Base64 encoded on one line
     * @throws IOException when the log file cannot be read, for example before the first connect
     */
    String getVpnLogContent() throws IOException;

    boolean isConnected();

    /**
     * Tells the wrapper which engine profile is the connected one. Only OpenVPN keeps profiles.
     */
    default void setConnectedVPN(String uuid) {
    }
}
