/*
 * Three states with a parser that needs an exact, case-sensitive name and returns SHOW for null or
 * unknown input.
 */
package com.android.vpn.models;

public enum RateState {
    SHOW,
    LATER,
    NEVER;

    public static RateState fromString(String str) {
        if (str != null) {
            for (RateState rateState : RateState.values()) {
                if (rateState.name().equals(str)) {
                    return rateState;
                }
            }
        }
        return RateState.SHOW;
    }
}
