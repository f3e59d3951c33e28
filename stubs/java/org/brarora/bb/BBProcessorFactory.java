// Stand-in for the BBCode processor library (org.brarora.bb), written from the app's callers
// (activities/GeneralMessageActivity.kt). Only the members the app calls are here.
package org.brarora.bb;

/** Hands out BBCode-to-HTML processors. */
public final class BBProcessorFactory {

    private static final BBProcessorFactory INSTANCE = new BBProcessorFactory();

    private BBProcessorFactory() {
    }

    public static BBProcessorFactory getInstance() {
        return INSTANCE;
    }

    /** A new processor; it holds no state between calls. */
    public BBProcessor create() {
        return new BBProcessor();
    }
}
