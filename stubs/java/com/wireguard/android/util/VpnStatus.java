// Stand-in for the classes of the WireGuard fork that the served com.wireguard.android:tunnel AAR
// lacks, a VPN engine being a device: it takes the Config that the app builds and moves through the
// states that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the
// members the app calls.
package com.wireguard.android.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The engine's debug log: logcat, and Wireguard.log in filesDir once a Manager was made.
 */
public class VpnStatus {

    private static final String TAG = "WireGuard";
    static final String LOG_FILE = "Wireguard.log";
    private static File logFile;

    private VpnStatus() {
    }

    static synchronized void setLogDirectory(File directory) {
        logFile = new File(directory, LOG_FILE);
    }

    public static synchronized void logDebug(String message) {
        Log.d(TAG, message);
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Log not written: " + e);
        }
    }
}
