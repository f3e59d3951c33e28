// Stand-in for ics-openvpn (de.blinkt.openvpn), a VPN engine being a device: it takes the profile
// that the app builds and moves through the states that the app's wrapper listens for, on the
// app's own calls (no real tunnel). Only the members the app calls.
package de.blinkt.openvpn.core;

/**
 * The engine's connection level. Receivers pass it on by ordinal, so the order is fixed.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_VPNPAUSED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_NONETWORK,
    LEVEL_NOTCONNECTED,
    LEVEL_START,
    LEVEL_AUTH_FAILED,
    LEVEL_WAITING_FOR_USER_INPUT,
    UNKNOWN_LEVEL
}
