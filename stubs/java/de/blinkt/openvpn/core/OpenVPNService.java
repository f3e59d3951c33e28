// Stand-in for ics-openvpn (de.blinkt.openvpn), a VPN engine being a device: it takes the profile
// that the app builds and moves through the states that the app's wrapper listens for, on the
// app's own calls (no real tunnel). Only the members the app calls.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.VpnProfile;

import java.util.Locale;

/**
 * The engine service. START_SERVICE with the UUID of the profile set through ProfileManager runs
 * the profile: START, then WAIT and AUTH, then CONNECTED, or AUTH_FAILED when the profile wants a
 * username and password and lacks one. stopVPN() goes back to NOPROCESS. Every state goes to
 * VpnStatus on the main looper.
 */
public class OpenVPNService extends VpnService {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    public static final String EXTRA_PROFILE_VERSION = "de.blinkt.openvpn.profileVersion";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Raised by every start and stop, so the steps of a superseded run are dropped
    private int mRun;
    private VpnProfile mProfile;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && START_SERVICE.equals(intent.getAction())) {
            startVPN(ProfileManager.get(this, intent.getStringExtra(EXTRA_PROFILE_UUID)));
        }
        return START_NOT_STICKY;
    }

    private void step(final int run, final String state, final String message, final int resId,
                      final ConnectionStatus level) {
        mHandler.post(() -> {
            if (run == mRun) {
                VpnStatus.updateStateString(state, message, resId, level);
            }
        });
    }

    protected void startVPN(VpnProfile profile) {
        final int run = ++mRun;
        mProfile = profile;
        step(run, "VPN_GENERATE_CONFIG", "", R.string.state_connecting, ConnectionStatus.LEVEL_START);
        if (profile == null) {
            step(run, "NOPROCESS", "No profile to start", R.string.state_disabled, ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        if (VpnService.prepare(this) != null) {
            step(run, "NOPROCESS", "VPN permission not granted", R.string.state_disabled, ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        int check = profile.checkProfile(this);
        if (check != R.string.no_error_found) {
            step(run, "NOPROCESS", getString(check), R.string.state_disabled, ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        String server = profile.mServerName + ":" + profile.mServerPort + (profile.mUseUdp ? "/udp" : "/tcp");
        step(run, "WAIT", server, R.string.state_connecting, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        step(run, "AUTH", server, R.string.state_connecting, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        if (profile.mAuthenticationType == VpnProfile.TYPE_USERPASS
                && (TextUtils.isEmpty(profile.mUsername) || TextUtils.isEmpty(profile.mPassword))) {
            step(run, "AUTH_FAILED", "No username or password", R.string.state_error, ConnectionStatus.LEVEL_AUTH_FAILED);
            step(run, "NOPROCESS", "", R.string.state_disabled, ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        step(run, "CONNECTED", "SUCCESS," + server, R.string.state_connected, ConnectionStatus.LEVEL_CONNECTED);
        mHandler.post(() -> {
            if (run == mRun) {
                VpnStatus.updateByteCount(0, 0);
            }
        });
    }

    /**
     * Ends the running profile, if any, and stops the service.
     */
    public void stopVPN() {
        final int run = ++mRun;
        mProfile = null;
        step(run, "NOPROCESS", "", R.string.state_disabled, ConnectionStatus.LEVEL_NOTCONNECTED);
        mHandler.post(() -> {
            if (run == mRun) {
                stopSelf();
            }
        });
    }

    /**
     * Another VPN took over the device.
     */
    @Override
    public void onRevoke() {
        stopVPN();
    }

    @Override
    public void onDestroy() {
        mRun++;
        if (mProfile != null) {
            mProfile = null;
            VpnStatus.updateStateString("NOPROCESS", "", R.string.state_disabled, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        super.onDestroy();
    }

    /**
     * 1536 bytes give "1.5 kB"; with speed, a byte count per second is shown in bits ("12.3 kbit/s").
     */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        double value = speed ? bytes * 8.0 : bytes;
        int unit = speed ? 1000 : 1024;
        String[] units = speed
                ? new String[]{"bit/s", "kbit/s", "Mbit/s", "Gbit/s", "Tbit/s"}
                : new String[]{"B", "kB", "MB", "GB", "TB"};
        int exp = 0;
        while (Math.abs(value) >= unit && exp < units.length - 1) {
            value /= unit;
            exp++;
        }
        if (exp == 0) {
            return String.format(Locale.getDefault(), "%d %s", (long) value, units[0]);
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[exp]);
    }
}
