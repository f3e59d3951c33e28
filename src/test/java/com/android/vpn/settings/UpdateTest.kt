/*
 * Exercises the app's self-update: after sign-in the tab bar is an InstallerTabBarActivity that
 * offers an update in a dialog. The setup lowers the installed versionName and swaps
 * HttpsURLConnection's default socket factory for one that trusts a certificate read from a local
 * PKCS12 file; the teardown puts the saved factory back, so later tests get the system's trust
 * again. One test goes from the dialog through the unknown-sources permission, the download, the
 * installer session and the status intent; the other declines and checks that the offer stays away
 * after a round trip to the background.
 */
package com.android.vpn.settings

import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInstaller
import android.os.Process
import com.android.vpn.AppState
import com.android.vpn.R
import com.android.vpn.activities.InstallerTabBarActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/** The APK self-update of the manual-update build, against the stand-in's /v1/update/apk. */
class UpdateTest : SignedInTest() {

    /**
     * Holds the default factory from before the swap so restoreTls can put it back; it stays null
     * if setup fails before saving it.
     */
    private var systemTls: SSLSocketFactory? = null

    /**
     * The host's part: the installed build is older than the one that the stand-in offers (0.0.1),
     * and the device trusts the certificate of the stand-in's download host.
     */
    @Before
    fun olderBuildAndTrustedDownloadHost() {
        // Sets the installed version name to 0.0.0 in the shadow package info, below the 0.0.1
        // that the update offers.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.0.0"
        val keys = KeyStore.getInstance("PKCS12")
        // The PKCS12 file is opened relative to the working directory, and the certificate under
        // its first alias is the one trusted.
        File("stubs/api-tls.p12").inputStream().use { keys.load(it, "stubs-api".toCharArray()) }
        // A new, empty keystore holds only that one certificate, so the trust managers built from
        // it accept only chains ending in it.
        val trust = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
        trust.setCertificateEntry("stand-in", keys.getCertificate(keys.aliases().nextElement()))
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
        systemTls = HttpsURLConnection.getDefaultSSLSocketFactory()
        // The new default applies to HttpsURLConnection instances created after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, factory.trustManagers, null) }.socketFactory)
    }

    @After
    fun restoreTls() {
        // Restores only when setup got as far as saving the factory.
        systemTls?.let { HttpsURLConnection.setDefaultSSLSocketFactory(it) }
    }

    /**
     * Returns the latest dialog only while it is showing with the non-mandatory update message;
     * any other dialog gives null.
     */
    private fun updateDialog(): androidx.appcompat.app.AlertDialog? =
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
            ?.takeIf { it.isShowing && dialogMessage(it) == app.getString(R.string.UI_CheckForUpdatesWindow_NonMandatoryUpdateAvailable) }

    /**
     * Sets the shadow ActivityManager's process list to one entry for this process at the given
     * importance, so code that reads the running processes sees that value.
     */
    private fun processImportance(importance: Int) {
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(manager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().also {
            it.pid = Process.myPid()
            it.processName = app.packageName
            it.importance = importance
        }))
    }

    @Test
    fun installDownloadsThePackageAndCommitsItToTheInstaller() {
        val tabBar = signIn()
        assertTrue(tabBar is InstallerTabBarActivity)
        assertTrue(waitFor { updateDialog() != null })
        // The positive button starts the install.
        updateDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // the user allows installs from this app in the system screen that it opens
        val allow = shadowOf(tabBar).nextStartedActivityForResult
        // The install first opens the unknown-sources settings screen for a result; the test
        // allows installs and then answers RESULT_OK, in that order, so the app sees the
        // permission when the result arrives.
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.intent.action)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(tabBar).receiveResult(allow.intent, android.app.Activity.RESULT_OK, null)

        val installer = app.packageManager.packageInstaller
        // The download is expected under the app's external files folder, at
        // Download/vpn_update.apk.
        val apk = File(app.getExternalFilesDir(null), "Download/vpn_update.apk")
        assertTrue(waitFor { installer.allSessions.isNotEmpty() })
        // The block is always false, so nothing ends this wait early; it gives the download time
        // to finish writing before the file is read.
        waitFor(1500) { false }
        // ISO-8859-1 maps each byte to one char, so the file must match the served content byte
        // for byte.
        assertEquals("PK\u0003\u0004 update package 0.0.1", apk.readText(Charsets.ISO_8859_1))

        // the system reports the installation to the status receiver: the tab bar
        shadowOf(installer).setSessionSucceeds(installer.allSessions.first().sessionId)
        idle()
        var status = shadowOf(app).nextStartedActivity
        // Skips any other activity starts queued on the application until the installed-package
        // action turns up; a null ends the loop and fails the next line.
        while (status != null && status.action != com.android.vpn.viewmodels.InstallerViewModel.PACKAGE_INSTALLED_ACTION) status = shadowOf(app).nextStartedActivity
        assertEquals(InstallerTabBarActivity::class.java.name, status!!.component!!.className)
        // the system fills in the outcome (Robolectric's installer leaves it out)
        if (!status.hasExtra(PackageInstaller.EXTRA_STATUS)) status.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
        // newIntent hands the status to the running tab bar instead of starting a new one.
        tabBarController!!.newIntent(status)
        idle()
        assertEquals(app.getString(R.string.Update_InstallSuccess),
            ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(R.id.custom_toast_text).text.toString())
        // the installed package is deleted from the Downloads folder
        assertFalse(apk.exists())
    }

    @Test
    fun skippedVersionIsNotOfferedAgain() {
        signIn()
        assertTrue(waitFor { updateDialog() != null })
        val offer = updateDialog()!!
        // The negative button skips this version.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(AppState.isAppVersionSkipped(1))

        // back from the background, the app checks again and stays quiet
        val tabBar = tabBarController!!
        // The process is reported cached before the stop and foreground before the restart, so the
        // pair looks like a trip to the background and back.
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)
        tabBar.pause().stop()
        processImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        tabBar.restart().resume()
        // The block never ends the wait early; this gives the check on return time to run.
        waitFor(3000) { false }
        // Neither the old dialog nor a new one with the update message may be showing.
        assertFalse(offer.isShowing)
        assertEquals(null, updateDialog())
    }
}
