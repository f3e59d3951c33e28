// Stand-in for ics-openvpn (de.blinkt.openvpn), a VPN engine being a device: it takes the profile
// that the app builds and moves through the states that the app's wrapper listens for, on the
// app's own calls (no real tunnel). Only the members the app calls.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

/**
 * Holds the one-off profile that the next start of the service runs.
 */
public class ProfileManager {

    private static VpnProfile tmpProfile;

    private ProfileManager() {
    }

    public static synchronized void setTemporaryProfile(Context context, VpnProfile profile) {
        tmpProfile = profile;
    }

    /**
     * @return the profile with this UUID, or null when none is known
     */
    public static synchronized VpnProfile get(Context context, String profileUUID) {
        if (tmpProfile != null && tmpProfile.getUUIDString().equals(profileUUID)) {
            return tmpProfile;
        }
        return null;
    }
}
