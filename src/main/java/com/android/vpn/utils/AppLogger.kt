/*
 * Wraps a single VoNaLogger that initialize builds, writing timestamped entries into per-process
 * log files. The level methods (d, e, i, v, w) pass through to it and quietly do nothing before
 * initialize or when a write throws. The file-retrieval methods flush pending entries and stop the
 * logger. After that, reinitAndroidLogger must be called to resume writing, which deleteLogs and
 * logContent do themselves. logContent joins at most the last 10000 lines and optionally
 * Base64-encodes them.
 */
package com.android.vpn.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.Base64
import com.volokh.danylo.vonalogger.VoNaLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import org.joda.time.DateTime

@Suppress("TooManyFunctions")
object AppLogger {

    var FILE_NAME = "HideMeLog"
    private var processTag: String? = null
    private var logger: VoNaLogger? = null

    /**
     * Must run before logging; until then logger is null, so every write or callback method is a
     * no-op and every file getter returns an empty array.
     */
    fun initialize(context: Context, directory: File, logFileName: String, logFileMaxSizeBytes: Int, showLogs: Boolean) {
        processTag = getProcessName(context, Process.myPid())
        // Example: process name "app.pkg:remote" becomes "app_pkg_remote", so the file name is
        // logFileName + "_app_pkg_remote" and each process gets separate files.
        processTag = processTag?.replace(":", "_")
        processTag = processTag?.replace(".", "_")
        logger = VoNaLogger.Builder()
            .setLoggerFilesDir(directory)
            .setLoggerFileName(logFileName + "_" + processTag)
            .setLogFileMaxSize(logFileMaxSizeBytes)
            .setShowLogs(showLogs)
            .build()
    }

    // Looks up the name of the process with the given pid, falling back to the default package name
    private fun getProcessName(context: Context, pid: Int): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service or a null process list gives an empty list, so the fixed fallback name
        // is returned.
        val runningAppProcesses = activityManager?.runningAppProcesses ?: emptyList()
        runningAppProcesses.forEach { processInfo ->
            if (processInfo.pid == pid) {
                return processInfo.processName
            }
        }
        return "hideme.android.vpn"
    }

    fun d(TAG: String, message: String) {
        try {
            // The tag gets a leading space; any exception is swallowed so logging never throws
            // into the caller.
            logger?.writeLog(DateTime.now(), LogLevel.DEBUG, " $TAG", message)
        } catch (_: Exception) {}
    }

    fun e(TAG: String, message: String) {
        try {
            logger?.writeLog(DateTime.now(), LogLevel.ERROR, " $TAG", message)
        } catch (_: Exception) {}
    }

    fun i(TAG: String, message: String) {
        try {
            logger?.writeLog(DateTime.now(), LogLevel.INFO, " $TAG", message)
        } catch (_: Exception) {}
    }

    fun v(TAG: String, message: String) {
        try {
            logger?.writeLog(DateTime.now(), LogLevel.VERBOSE, " $TAG", message)
        } catch (_: Exception) {}
    }

    fun w(TAG: String, message: String) {
        try {
            logger?.writeLog(DateTime.now(), LogLevel.WARN, " $TAG", message)
        } catch (_: Exception) {}
    }

    fun deleteLogs() {
        // Stopping first hands over all files including pending entries; reinitAndroidLogger then
        // restarts logging after they are removed.
        val logFiles = processPendingLogsStopAndGetLogFilesSync()
        logFiles.forEach { file -> file.delete() }
        reinitAndroidLogger()
    }

    fun getLoggingFilesSnapShot(): Array<File> {
        return logger?.loggingFilesSnapShotSync ?: emptyArray()
    }

    fun processPendingLogsStopAndGetLogFilesSync(): Array<File> {
        return logger?.processPendingLogsStopAndGetLogFilesSync() ?: emptyArray()
    }

    /**
     * If logger is null the callback is never invoked, so callers must not rely on it firing.
     */
    fun processPendingLogsStopAndGetLogFiles(filesCallback: GetFilesCallback) {
        logger?.processPendingLogsStopAndGetLogFiles { files ->
            filesCallback.onFiles(logFiles = files)
        }
    }

    fun stopLoggingAndGetLogFilesSync(): Array<File> {
        return logger?.stopLoggingAndGetLogFilesSync() ?: emptyArray()
    }

    fun stopLoggingAndGetLogFiles(filesCallback: GetFilesCallback) {
        logger?.stopLoggingAndGetLogFiles { files ->
            filesCallback.onFiles(logFiles = files)
        }
    }

    /**
     * Needed after any stop call, otherwise later log calls have no running logger to write
     * through.
     */
    fun reinitAndroidLogger() {
        logger?.initVoNaLoggerAfterStopping()
    }

    fun logContent(base64: Boolean = true): String {
        val logFiles = processPendingLogsStopAndGetLogFilesSync()
        var logLines: ArrayList<String> = arrayListOf()
        try {
            // Files are read in reverse of the returned order; an exception on any file ends
            // reading of all remaining files but keeps lines already gathered.
            for (logFile: File in logFiles.reversed()) {
                val fileInputStream = FileInputStream(logFile)
                val inputStreamReader = InputStreamReader(fileInputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                while (true) {
                    val logLine: String = bufferedReader.readLine() ?: break
                    logLines.add(logLine)
                }
                inputStreamReader.close()
                bufferedReader.close()
                fileInputStream.close()
            }
        } catch (_: Exception) {}
        // Example: 12000 lines keeps indices 2000 to 11999, the newest 10000 in read order.
        if (logLines.size > 10000) {
            logLines = ArrayList(logLines.subList(logLines.size - 10000, logLines.size))
        }
        var stringBuilder = StringBuilder("")
        for (logLine in logLines) {
            stringBuilder.append("$logLine\n")
        }
        // Both branches restart the logger before returning; NO_WRAP yields one Base64 string
        // without line breaks.
        return if (base64) {
            val base64Log = stringBuilder.toString().toByteArray()
            val log = Base64.encodeToString(base64Log, Base64.NO_WRAP)
            reinitAndroidLogger()
            log
        } else {
            reinitAndroidLogger()
            stringBuilder.toString()
        }
    }

    /**
     * String constants passed as the level argument to writeLog.
     */
    interface LogLevel {
        companion object {
            val VERBOSE = "verbose"
            val DEBUG = "debug"
            val INFO = "info"
            val WARN = "warn"
            val ERROR = "error"
        }
    }

    interface GetFilesCallback {
        fun onFiles(logFiles: Array<File>)
    }
}
