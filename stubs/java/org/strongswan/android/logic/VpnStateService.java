// Stand-in for strongSwan's Android client (org.strongswan.android), a VPN engine being a device: it
// takes the profile that the app builds and moves through the states that the app's wrapper listens
// for, on the app's own calls (no real tunnel). Only the members the app calls; the in-tree
// data/VpnCertificate, logic/StrongSwan and utils/LogUtil are the library's own and stay.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.imc.ImcState;
import org.strongswan.android.utils.IPRange;
import org.strongswan.android.utils.IPRangeSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The bound service that runs the IKEv2 connection and tells its listeners, on the main looper,
 * whenever state or error changes. connect(profile) goes CONNECTING then CONNECTED, or DISABLED
 * with an error when the profile cannot work; disconnect() goes DISCONNECTING then DISABLED.
 */
public class VpnStateService extends Service {

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        PEER_AUTH_FAILED,
        LOOKUP_FAILED,
        UNREACHABLE,
        GENERIC_ERROR,
        FAILED_SETUP_TUN,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final HashSet<VpnStateListener> mListeners = new HashSet<>();

    private long mConnectionID;
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private ImcState mImcState = ImcState.UNKNOWN;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void registerListener(VpnStateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Raised by every connect, so 0 means no connection was started yet.
     */
    public long getConnectionID() {
        return mConnectionID;
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    public ImcState getImcState() {
        return mImcState;
    }

    private void notifyListeners() {
        mHandler.post(() -> {
            for (VpnStateListener listener : new ArrayList<>(mListeners)) {
                listener.stateChanged();
            }
        });
    }

    private void setState(State state, ErrorState error) {
        mState = state;
        mError = error;
        notifyListeners();
    }

    public void connect(VpnProfile profile) {
        final long id = ++mConnectionID;
        mImcState = ImcState.UNKNOWN;
        setState(State.CONNECTING, ErrorState.NO_ERROR);
        mHandler.post(() -> {
            if (id != mConnectionID || mState != State.CONNECTING) {
                return;
            }
            ErrorState error = check(profile);
            if (error == ErrorState.NO_ERROR) {
                setState(State.CONNECTED, ErrorState.NO_ERROR);
            } else {
                setState(State.DISABLED, error);
            }
        });
    }

    public void disconnect() {
        final long id = mConnectionID;
        if (mState == State.DISABLED) {
            // Nothing runs; the listeners still hear the current state
            notifyListeners();
            return;
        }
        setState(State.DISCONNECTING, mError);
        mHandler.post(() -> {
            if (id == mConnectionID && mState == State.DISCONNECTING) {
                setState(State.DISABLED, mError);
            }
        });
    }

    /**
     * What the daemon would stumble on: no server, no credentials, a bad port, or tunnel settings
     * (routes, DNS, excluded subnets) that are not addresses.
     */
    private ErrorState check(VpnProfile profile) {
        if (profile == null || profile.getVpnType() == null) {
            return ErrorState.GENERIC_ERROR;
        }
        if (VpnService.prepare(this) != null) {
            return ErrorState.FAILED_SETUP_TUN;
        }
        if (TextUtils.isEmpty(profile.getGateway())) {
            return ErrorState.LOOKUP_FAILED;
        }
        if (TextUtils.isEmpty(profile.getUsername()) || TextUtils.isEmpty(profile.getPassword())) {
            return ErrorState.AUTH_FAILED;
        }
        Integer port = profile.getPort();
        if (port != null && (port < 1 || port > 65535)) {
            return ErrorState.UNREACHABLE;
        }
        List<String> ranges = new ArrayList<>();
        if (profile.getIpv6Routes() != null) {
            ranges.addAll(profile.getIpv6Routes());
        }
        if (profile.getDnsAddresses() != null) {
            ranges.addAll(profile.getDnsAddresses());
        }
        for (String range : ranges) {
            try {
                new IPRange(range);
            } catch (Exception e) {
                return ErrorState.FAILED_SETUP_TUN;
            }
        }
        if (!TextUtils.isEmpty(profile.getExcludedSubnets())
                && IPRangeSet.fromString(profile.getExcludedSubnets()) == null) {
            return ErrorState.FAILED_SETUP_TUN;
        }
        return ErrorState.NO_ERROR;
    }
}
