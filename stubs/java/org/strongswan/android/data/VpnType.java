// Stand-in for strongSwan's Android client (org.strongswan.android), a VPN engine being a device: it
// takes the profile that the app builds and moves through the states that the app's wrapper listens
// for, on the app's own calls (no real tunnel). Only the members the app calls; the in-tree
// data/VpnCertificate, logic/StrongSwan and utils/LogUtil are the library's own and stay.
package org.strongswan.android.data;

/**
 * How the client authenticates. The app uses EAP-TLS with a username and password.
 */
public enum VpnType {
    IKEV2_EAP_TLS
}
