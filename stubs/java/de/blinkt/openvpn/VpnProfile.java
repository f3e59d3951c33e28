// Stand-in for ics-openvpn (de.blinkt.openvpn), a VPN engine being a device: it takes the profile
// that the app builds and moves through the states that the app's wrapper listens for, on the
// app's own calls (no real tunnel). Only the members the app uses, plus what ConfigParser fills in.
package de.blinkt.openvpn;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;

/**
 * One OpenVPN connection profile, as ConfigParser makes it from a config text.
 */
public class VpnProfile implements Serializable {

    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 3;

    public static final String INLINE_TAG = "[[INLINE]]";

    public String mName;
    public String mUsername;
    public String mPassword;
    public String mServerName;
    public String mServerPort = "1194";
    public boolean mUseUdp = true;
    public int mAuthenticationType = TYPE_CERTIFICATES;
    /** The CA certificate, INLINE_TAG followed by the PEM text when the config holds it inline. */
    public String mCaFilename;
    public String mTLSAuthFilename;
    public String mTLSAuthDirection = "";
    public boolean mUseTLSAuth;
    public String mCipher = "";
    public String mAuth = "";
    public String mRemoteCN = "";
    public boolean mCheckRemoteCN;
    public boolean mExpectTLSCert;
    /** Options the parser knows but does not model, one per line. */
    public String mCustomConfigOptions = "";

    public boolean mOverrideDNS;
    /** DNS servers pushed into the tunnel instead of the server's when mOverrideDNS is set. */
    public ArrayList<String> customDNS = new ArrayList<>();
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public boolean mAllowedAppsVpnAreDisallowed = true;
    public boolean mAllowLocalLAN;
    public int mVersion;

    private final UUID mUuid;

    public VpnProfile(String name) {
        mName = name;
        mUuid = UUID.randomUUID();
    }

    public UUID getUUID() {
        return mUuid;
    }

    public String getUUIDString() {
        return mUuid.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * @return R.string.no_error_found, or the id of a message saying what is wrong
     */
    public int checkProfile(Context context) {
        if (TextUtils.isEmpty(mServerName)) {
            return R.string.state_error;
        }
        int port;
        try {
            port = Integer.parseInt(mServerPort);
        } catch (NumberFormatException e) {
            return R.string.state_error;
        }
        if (port < 1 || port > 65535) {
            return R.string.state_error;
        }
        if (mOverrideDNS && customDNS.isEmpty()) {
            return R.string.state_error;
        }
        return R.string.no_error_found;
    }

    @Override
    public String toString() {
        return mName;
    }
}
