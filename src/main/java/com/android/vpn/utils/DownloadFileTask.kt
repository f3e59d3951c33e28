/*
 * Downloads an APK from urlString into downloadDir/fileName on the IO dispatcher, showing a
 * horizontal progress dialog, then installs it through a PackageInstaller session. Control runs
 * from execute to startDownload to showResult; on a positive byte count, showResult reports
 * success to the listener and calls installApk, which streams the file into the session with
 * writeApkToSession and commits it. The background coroutines and the main-thread steps share
 * progressDialog, errorMessage, context and listener. detach clears context, progressDialog and
 * listener, so setListener has to be called before execute for the caller to hear any result.
 */
package com.android.vpn.utils

import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.TrafficStats
import android.net.Uri
import com.android.vpn.R
import com.android.vpn.constants.UIElements
import com.android.vpn.errors.UnknownError
import com.android.vpn.models.ResponseWrapper
import com.android.vpn.repositories.BaseRepository
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DownloadFileTask(
    context: Context,
    var urlString: String
) {

    /**
     * A fixed name means each download overwrites the previous file, because FileOutputStream
     * truncates it.
     */
    var fileName: String = "vpn_update.apk"
    var downloadDir = File(context.getExternalFilesDir(null), "Download")
    /**
     * Nullable so that detach can drop the reference; every later use checks for null or swallows
     * the failure.
     */
    var context: Context? = context
    private var progressDialog: ProgressDialog? = null
    /**
     * Set only for specific failures; when it is null, showResult falls back to the generic
     * download-failed text.
     */
    private var errorMessage: String? = null
    private var listener: BaseRepository.APIResponse<Boolean>? = null

    /**
     * Entry point to start the download process
     */
    fun execute() {
        startDownload()
    }

    /**
     * Opens the connection, following a redirect to a different protocol itself.
     */
    private fun openFollowingRedirects(url: URL, maxRedirects: Int): URLConnection {
        val con = url.openConnection() as HttpURLConnection

        if (con is HttpsURLConnection) {
            configureConnection(con)
        } else {
            con.instanceFollowRedirects = true
            con.connectTimeout = 60000
            con.readTimeout = 60000
        }

        // Reading responseCode sends the request. HttpURLConnection follows redirects only within
        // one protocol, so a 301, 302 or 303 left here whose Location changes protocol is reopened
        // by hand. For example, http to https with a budget of 6 recurses with 5. A same-protocol
        // 3xx, or any 3xx once the budget is 0, is returned unchanged.
        when (con.responseCode) {
            HttpURLConnection.HTTP_MOVED_PERM, HttpURLConnection.HTTP_MOVED_TEMP, HttpURLConnection.HTTP_SEE_OTHER
            -> if (maxRedirects != 0) {
                val target = URL(con.getHeaderField("Location"))
                if (url.protocol != target.protocol) {
                    con.disconnect()
                    return openFollowingRedirects(target, maxRedirects - 1)
                }
            }
        }
        return con
    }

    /**
     * Used to start the download process.
     */
    private fun startDownload() {
        AppScope.get().launch(Dispatchers.IO) {
            var bytesRead = 0L
            val buffer = ByteArray(1024)

            var totalFileSize: Long
            var input: InputStream? = null
            var output: FileOutputStream? = null

            try {
                val downloadUrl = URL(urlString)
                val urlConnection = openFollowingRedirects(downloadUrl, 6)
                urlConnection.connect()

                // contentLength is -1 when the server omits it; progress then stays at 0 for the
                // whole download.
                totalFileSize = urlConnection.contentLength.toLong()

                val body = urlConnection.getContentType()
                // A text content type, such as an HTML error page, counts as no file:
                // showResult(0) shows the error dialog with Update_NotFile.
                if (body != null && body.contains("text")) {
                    errorMessage = context?.getString(R.string.Update_NotFile)
                    showResult(0)
                    return@launch
                }

                // mkdirs also returns false when the directory already exists, so the exists check
                // separates that case from a real failure.
                if (!downloadDir.mkdirs() && !downloadDir.exists()) {
                    val msg = context?.getString(R.string.Update_CanNotCreate) ?: ""
                    throw IOException("$msg ${downloadDir.absolutePath}")
                }

                val apkFile = File(downloadDir, fileName)

                input = BufferedInputStream(urlConnection.inputStream)
                output = FileOutputStream(apkFile)

                var count = 0
                do {
                    count = input.read(buffer)
                    if (count == -1) break else {
                        bytesRead += count
                        // Each 1024-byte chunk posts one main-thread update; for example, 512000
                        // of 1024000 bytes gives round(50.0) = 50.
                        updateProgress(if (totalFileSize > 0) Math.round(bytesRead * 100F / totalFileSize) else 0)
                        output.write(buffer, 0, count)
                    }
                } while (true)

                output.flush()

                // An empty body leaves bytesRead at 0, which showResult treats as a failure.
                showResult(bytesRead)
            } catch (e: IOException) {
                // This message only goes to the log; the dialog uses errorMessage or the generic
                // text.
                val errorMsg = e.localizedMessage ?: (context?.getString(R.string.Update_ApkDownloadFailed) ?: "")
                AppLogger.e("Failed to download $urlString", errorMsg)
                showResult(0L)
            } finally {
                TrafficStats.clearThreadStatsTag()

                // failures while closing are ignored
                try {
                    output?.close()
                    input?.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    /**
     * Install downloaded apk.
     */
    private fun installApk(apkUri: String) {
        AppScope.get().launch(Dispatchers.IO) {

            var session: PackageInstaller.Session? = null
            try {
                // If the task was already detached, the install is silently skipped.
                val currentContext = context ?: return@launch
                val packageInstaller =
                    currentContext.packageManager.packageInstaller
                val sessionId = packageInstaller.createSession(
                    PackageInstaller.SessionParams(
                        PackageInstaller.SessionParams.MODE_FULL_INSTALL
                    )
                )

                session = packageInstaller.openSession(sessionId)

                // The session data must be fully written and its stream closed before commit.
                writeApkToSession(currentContext, apkUri, session)

                val intent = Intent(currentContext, UIElements.TAB_BAR_ACTIVITY_CLASS)
                intent.action = "hideme.android.vpn.PACKAGE_INSTALLED_ACTION"

                // FLAG_MUTABLE lets the installer add its status extras to the intent delivered to
                // the activity.
                val flag = PendingIntent.FLAG_MUTABLE
                val statusReceiver = PendingIntent.getActivity(currentContext, 0, intent, flag).intentSender
                session.commit(statusReceiver)
                // After commit, the result goes to the activity through the custom action, so this
                // task releases its references.
                detach()
            } catch (e: Exception) {
                // session is still null if the failure came before openSession; abandon discards a
                // partly written session.
                session?.abandon()
                AppLogger.e("Failed to install $apkUri", e.localizedMessage ?: "")
                errorMessage = context?.getString(R.string.Update_InstallFailed)
                showResult(0L)
            }
        }
    }

    /**
     * Adds apk data to the install session
     *
     * @param session active install session
     */
    private fun writeApkToSession(context: Context, filename: String, session: PackageInstaller.Session) {
        // Offset 0 and length -1 declare a stream of unknown size; use closes it, which commit
        // requires.
        session.openWrite("package", 0, -1).use { out ->
            val uri = Uri.parse(filename)
            val fis = context.contentResolver.openInputStream(uri) ?: throw IOException("addApkToInstallSession")
            fis.use {
                val buffer = ByteArray(16384)
                var n: Int
                while (fis.read(buffer).also { n = it } >= 0) {
                    out.write(buffer, 0, n)
                }
            }
        }
    }

    /**
     * Prepare the connection for the download
     */
    private fun configureConnection(urlConnection: HttpsURLConnection) {
        urlConnection.instanceFollowRedirects = true

        urlConnection.connectTimeout = 60000

        urlConnection.readTimeout = 60000
    }

    fun setListener(notifier: BaseRepository.APIResponse<Boolean>) {
        listener = notifier
    }

    fun detach() {
        context = null
        progressDialog = null
        listener = null
    }

    /**
     * Displays the progress bar of downloading
     *
     * @param progress download progress value.
     */
    private fun updateProgress(vararg progress: Int?) {
        // The dialog is created lazily on the first update, and only progress[0] is read. After
        // detach, context is null, so creation throws and the exception is swallowed here.
        AppScope.get().launch(Dispatchers.Main) {
            try {

                if (progressDialog == null) {
                    progressDialog = ProgressDialog(context)
                    progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    progressDialog?.setMessage(context!!.getString(R.string.Common_Downloading))
                    progressDialog?.setCancelable(false)
                    progressDialog?.show()
                }
                progressDialog?.progress = progress[0] ?: 0
            } catch (e: Exception) {
            }
        }
    }

    private fun showResult(bytesRead: Long) {
        AppScope.get().launch(Dispatchers.Main) {

            try {
                progressDialog?.dismiss()
            } catch (e: Exception) {
            }
            // -------- File download completed --------
            if (bytesRead > 0) {
                // Success is reported as soon as the download finishes, before the install starts,
                // so the listener never learns the install outcome.
                listener?.onResponse(ResponseWrapper(true, null))
                val file = File(downloadDir, fileName)
                val fileUri = Uri.fromFile(file).toString()
                installApk(fileUri)
            } else {
                // Show error message
                try {
                    val dialog = AlertDialog.Builder(context)
                    dialog.setTitle(R.string.Common_Error)
                    val msg = errorMessage ?: (context?.getString(R.string.Update_ApkDownloadFailed) ?: "")
                    dialog.setMessage(msg)
                    dialog.setCancelable(false)

                    // Both buttons report false and detach; Retry is told apart only by the
                    // non-null UnknownError.
                    dialog.setNegativeButton(R.string.Common_Cancel) { _, _ ->
                        listener?.onResponse(ResponseWrapper(false, null))
                        detach()
                    }

                    dialog.setPositiveButton(R.string.Action_Retry) { _, _ ->
                        listener?.onResponse(ResponseWrapper(false, UnknownError()))
                        detach()
                    }
                    dialog.create().show()
                } catch (e: Exception) {
                }
            }
        }
    }

    companion object {
    }
}
