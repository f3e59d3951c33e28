package com.android.vpn.login

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import com.android.vpn.AppTest
import com.android.vpn.R
import com.android.vpn.activities.BaseActivity
import com.android.vpn.utils.AppLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import java.io.File
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * E-mailing the debug logs. The debug header that calls sendLogs is shown only in diagnostics
 * builds, so the test calls sendLogs on the screen that the app starts with.
 */
class SendLogsTest : AppTest() {

    @Test
    fun sendLogsAttachesWrittenLogFiles() {
        val activity = launchApp().get() as BaseActivity<*>
        val marker = "send-logs-test-" + System.nanoTime()
        AppLogger.i("SendLogsTest", marker)

        activity.sendLogs()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(listOf(activity.getString(R.string.support_email)), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        @Suppress("DEPRECATION")
        val files = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(files.isNotEmpty())
        assertTrue(files.all { it.authority == activity.packageName + ".fileprovider" })
        // the provider names each shared file; files-path "." is the app's files directory
        val text = files.joinToString("\n") { uri ->
            val name = activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)!!
                .use { it.moveToFirst(); it.getString(0) }
            File(activity.filesDir, name).readText()
        }
        assertTrue(text.contains(marker))
    }
}
