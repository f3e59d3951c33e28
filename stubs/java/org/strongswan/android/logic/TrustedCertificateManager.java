// Stand-in for strongSwan's Android client (org.strongswan.android), a VPN engine being a device: it
// takes the profile that the app builds and moves through the states that the app's wrapper listens
// for, on the app's own calls (no real tunnel). Only the members the app calls; the in-tree
// data/VpnCertificate, logic/StrongSwan and utils/LogUtil are the library's own and stay.
package org.strongswan.android.logic;

import android.util.Log;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * The CA certificates of the device (the AndroidCAStore key store), by alias.
 */
public class TrustedCertificateManager {

    private static final String TAG = TrustedCertificateManager.class.getSimpleName();
    private static TrustedCertificateManager instance;

    private final Map<String, X509Certificate> mCACerts = new HashMap<>();
    private boolean mLoaded;

    private TrustedCertificateManager() {
    }

    public static synchronized TrustedCertificateManager getInstance() {
        if (instance == null) {
            instance = new TrustedCertificateManager();
        }
        return instance;
    }

    /**
     * Loads the certificates once; a device without the key store gives an empty set.
     */
    public synchronized TrustedCertificateManager load() {
        if (mLoaded) {
            return this;
        }
        try {
            KeyStore store = KeyStore.getInstance("AndroidCAStore");
            store.load(null, null);
            Enumeration<String> aliases = store.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate cert = store.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    mCACerts.put(alias, (X509Certificate) cert);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "CA certificates not loaded: " + e);
        }
        mLoaded = true;
        return this;
    }
}
