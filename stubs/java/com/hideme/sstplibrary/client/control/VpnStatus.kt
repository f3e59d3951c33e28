// Stand-in for the SSTP client library (in the package that the app imports), a VPN engine being a
// device: it takes the settings that the app writes to the preferences and moves through the states
// that the app's wrapper listens for, on the app's own calls (no real tunnel). Only the members the
// app calls, plus what the engine reads.
package com.hideme.sstplibrary.client.control

import android.content.Context
import com.hideme.sstplibrary.service.SstpVpnService
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The engine's log file, SstpVpnService.LOG_FILE in the folder given to initLogFile.
 */
object VpnStatus {
    private var logFile: File? = null

    @JvmStatic
    fun initLogFile(context: Context, directory: File) {
        if (!directory.exists()) directory.mkdirs()
        val file = File(directory, SstpVpnService.LOG_FILE)
        if (!file.exists()) file.createNewFile()
        logFile = file
    }

    /**
     * Lines are dropped until initLogFile has run.
     */
    @JvmStatic
    @Synchronized
    fun log(message: String) {
        val file = logFile ?: return
        try {
            val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
            FileWriter(file, true).use { it.write("$time $message\n") }
        } catch (ignored: Exception) {
        }
    }
}
