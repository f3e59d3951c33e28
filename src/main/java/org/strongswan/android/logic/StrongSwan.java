/*
 * Static holder for an application Context and a configuration Activity class. Both getters return
 * null until initialize is called. initialize also starts loading trusted certificates in the
 * background, and the loaded manager is not used when the task finishes.
 */
package org.strongswan.android.logic;

import android.content.Context;
import android.os.AsyncTask;

public class StrongSwan {

    public static final boolean USE_BYOD = true;

    private static Context mContext;
    private static Class mConfigurationActivity;

    private StrongSwan() { }

    public static Class getConfigurationActivity() {
        return mConfigurationActivity;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void initialize(Context context, Class configurationActivity) {
        mContext = context;
        mConfigurationActivity = configurationActivity;
        // THREAD_POOL_EXECUTOR lets the load run in parallel instead of on AsyncTask's serial
        // executor, and initialize returns without waiting for it.
        new LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static class LoadCertificatesTask extends AsyncTask<Void, Void, TrustedCertificateManager> {

        private LoadCertificatesTask() { }

        @Override
        public void onPreExecute() { }

        @Override
        public TrustedCertificateManager doInBackground(Void... param) {
            // Runs on a pool thread, off the main thread.
            return TrustedCertificateManager.getInstance().load();
        }

        @Override
        public void onPostExecute(TrustedCertificateManager manager) { }

    }

}
