package org.strongswan.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class LogUtil {

    private static final String TAG = LogUtil.class.getName();

    /**
     * Check if the log file contains string
     *
     * @param context context whose files directory holds the log file
     * @param string text to look for
     *
     * @return true if file contains string or false in other case
     */
    public static boolean contains(Context context, String string) {
        // Any failure, including a missing log file, is logged and yields false.
        boolean result = false;
        try {
            File log = new File(context.getFilesDir(), "HideMe.log");
            FileInputStream fin = new FileInputStream(log);
            // Decodes the file with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            String line;
            // Matching is per line, so text that spans a line break is never found.
            while((line = reader.readLine()) != null) {
                if (line.contains(string)) {
                    result = true;
                    break;
                }
            }
            fin.close();
        } catch (Exception ex) {
            Log.e(TAG, "Reading log error", ex);
        }
        return result;
    }

}
