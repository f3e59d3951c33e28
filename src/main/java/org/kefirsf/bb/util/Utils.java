/*
 * Static helpers: a random name taken from a UUID string, and resource loading that tries this
 * class's loader first and then the system loader.
 */
package org.kefirsf.bb.util;

import java.io.InputStream;
import java.util.UUID;

public final class Utils {

    public static String generateRandomName() {
        return UUID.randomUUID().toString();
    }

    /**
     * Loads resource by name.
     *
     * @param resourceName Resource name
     * @return Stream of loaded resource
     */
    public static InputStream openResourceStream(String resourceName) {
        ClassLoader classLoader = Utils.class.getClassLoader();
        // The class loader can be null, for example for bootstrap classes. If neither lookup finds
        // the resource, null is returned.
        InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(resourceName) : null;
        if (inputStream == null) {
            inputStream = ClassLoader.getSystemResourceAsStream(resourceName);
        }
        return inputStream;
    }

}
