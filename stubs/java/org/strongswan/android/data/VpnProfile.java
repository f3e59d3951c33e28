// Stand-in for strongSwan's Android client (org.strongswan.android), a VPN engine being a device: it
// takes the profile that the app builds and moves through the states that the app's wrapper listens
// for, on the app's own calls (no real tunnel). Only the members the app calls; the in-tree
// data/VpnCertificate, logic/StrongSwan and utils/LogUtil are the library's own and stay.
package org.strongswan.android.data;

import java.util.ArrayList;

/**
 * One IKEv2 connection as the app configures it.
 */
public class VpnProfile {

    public enum SelectedAppsHandling {
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE,
        SELECTED_APPS_ONLY
    }

    private String mName;
    private String mGateway;
    private String mUsername;
    private String mPassword;
    private String mRemoteId;
    private String mSelectedApps;
    private String mExcludedSubnets;
    private Integer mPort;
    private Integer mFlags;
    private VpnType mVpnType;
    private VpnCertificate mVpnCertificate;
    private ArrayList<String> mIpv6Routes;
    private ArrayList<String> mDnsAddresses;
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }

    public String getGateway() { return mGateway; }
    public void setGateway(String gateway) { mGateway = gateway; }

    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = username; }

    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = password; }

    public String getRemoteId() { return mRemoteId; }
    public void setRemoteId(String remoteId) { mRemoteId = remoteId; }

    /** Null for the IKE default (500, then 4500). */
    public Integer getPort() { return mPort; }
    public void setPort(Integer port) { mPort = port; }

    public Integer getFlags() { return mFlags; }
    public void setFlags(Integer flags) { mFlags = flags; }

    public VpnType getVpnType() { return mVpnType; }
    public void setVpnType(VpnType type) { mVpnType = type; }

    public VpnCertificate getVpnCertificate() { return mVpnCertificate; }
    public void setVpnCertificate(VpnCertificate certificate) { mVpnCertificate = certificate; }

    /** Routes ("addr/prefix") sent through the tunnel for IPv6. */
    public ArrayList<String> getIpv6Routes() { return mIpv6Routes; }
    public void setIpv6Routes(ArrayList<String> routes) { mIpv6Routes = routes; }

    public ArrayList<String> getDnsAddresses() { return mDnsAddresses; }
    public void setDnsAddresses(ArrayList<String> addresses) { mDnsAddresses = addresses; }

    /** Package names, separated by spaces. */
    public String getSelectedApps() { return mSelectedApps; }
    public void setSelectedApps(String apps) { mSelectedApps = apps; }

    public SelectedAppsHandling getSelectedAppsHandling() { return mSelectedAppsHandling; }
    public void setSelectedAppsHandling(SelectedAppsHandling handling) { mSelectedAppsHandling = handling; }

    /** Subnets ("addr/prefix", separated by spaces) that bypass the tunnel. */
    public String getExcludedSubnets() { return mExcludedSubnets; }
    public void setExcludedSubnets(String subnets) { mExcludedSubnets = subnets; }

    /**
     * Everything but the password.
     */
    @Override
    public String toString() {
        return mName + " {gateway=" + mGateway + ", port=" + mPort + ", type=" + mVpnType
                + ", remoteId=" + mRemoteId + ", user=" + mUsername + ", flags=" + mFlags
                + ", ipv6Routes=" + mIpv6Routes + ", dns=" + mDnsAddresses
                + ", apps=" + mSelectedAppsHandling + " " + mSelectedApps
                + ", excludedSubnets=" + mExcludedSubnets + "}";
    }
}
