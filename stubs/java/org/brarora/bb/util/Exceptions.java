// Stand-in for the BBCode processor library (org.brarora.bb), written from the app's callers
// (the in-tree org/brarora/bb/util/ArrayCharSequence.java). Only the members the app calls are here.
package org.brarora.bb.util;

/** Argument checks that throw IllegalArgumentException naming the argument. */
public final class Exceptions {

    private Exceptions() {
    }

    public static void nullArgument(String name, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument '" + name + "' must not be null.");
        }
    }

    public static void negativeArgument(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException("Argument '" + name + "' must not be negative, was " + value + ".");
        }
    }
}
