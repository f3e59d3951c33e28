// Stand-in for the VoNaLogger library (com.volokh.danylo.vonalogger), written from the app's callers
// (utils/AppLogger.kt). Only the members the app calls are here.
package com.volokh.danylo.vonalogger;

import android.util.Log;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes log lines to files named {@code <fileName>_<n>.log} in the given directory, one line per
 * {@link #writeLog} call: {@code <timestamp> <LEVEL>/<tag>: <message>}. A new file (n + 1) is started
 * when the next line would take the current one past the maximum size. Lines are written on one background thread, in the
 * order they were given. Files are handed back newest first.
 */
public class VoNaLogger {

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    /** Called with the log files, newest first, on the logger's thread. */
    public interface LogFilesCallback {
        void onFiles(File[] files);
    }

    public static class Builder {
        private File filesDir;
        private String fileName = "log";
        private int maxSize = 1024 * 1024;
        private boolean showLogs;

        public Builder setLoggerFilesDir(File dir) {
            filesDir = dir;
            return this;
        }

        public Builder setLoggerFileName(String name) {
            fileName = name;
            return this;
        }

        /** Maximum size of one file in bytes; 0 or less never rolls. */
        public Builder setLogFileMaxSize(int bytes) {
            maxSize = bytes;
            return this;
        }

        /** Also echoes each line to android.util.Log. */
        public Builder setShowLogs(boolean show) {
            showLogs = show;
            return this;
        }

        public VoNaLogger build() {
            if (filesDir == null) throw new IllegalStateException("logger files dir not set");
            return new VoNaLogger(filesDir, fileName, maxSize, showLogs);
        }
    }

    private final File dir;
    private final String baseName;
    private final int maxSize;
    private final boolean showLogs;
    private final Pattern namePattern;
    private final ExecutorService executor;
    private volatile Thread loggerThread;

    // Touched on the logger thread only, except stopped (also set by stopLogging*).
    private volatile boolean stopped;
    private Writer writer;
    private File currentFile;
    private int currentIndex = -1;
    private long currentSize;

    private VoNaLogger(File dir, String baseName, int maxSize, boolean showLogs) {
        this.dir = dir;
        this.baseName = baseName;
        this.maxSize = maxSize;
        this.showLogs = showLogs;
        this.namePattern = Pattern.compile(Pattern.quote(baseName) + "_(\\d+)\\.log");
        this.executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "VoNaLogger-" + baseName);
            t.setDaemon(true);
            loggerThread = t;
            return t;
        });
    }

    /** Queues one line; it is dropped if logging is stopped when its turn comes. */
    public void writeLog(DateTime time, String level, String tag, String message) {
        String cleanTag = tag == null ? "" : tag.trim();
        String line = time.toString(TIME_PATTERN) + " "
                + (level == null ? "" : level.toUpperCase(Locale.US)) + "/" + cleanTag + ": " + message;
        if (showLogs) echo(level, cleanTag, message);
        executor.execute(() -> {
            if (!stopped) append(line);
        });
    }

    /** Writes the lines queued so far, then returns the files; logging goes on. */
    public File[] getLoggingFilesSnapShotSync() {
        return runSync(() -> {
            flush();
            return listFiles();
        });
    }

    /** Writes the lines queued so far, stops logging and returns the files. */
    public File[] processPendingLogsStopAndGetLogFilesSync() {
        return runSync(this::stopNow);
    }

    public void processPendingLogsStopAndGetLogFiles(LogFilesCallback callback) {
        executor.execute(() -> callback.onFiles(stopNow()));
    }

    /** Stops logging at once, dropping lines not yet written, and returns the files. */
    public File[] stopLoggingAndGetLogFilesSync() {
        stopped = true;
        return runSync(this::stopNow);
    }

    public void stopLoggingAndGetLogFiles(LogFilesCallback callback) {
        stopped = true;
        executor.execute(() -> callback.onFiles(stopNow()));
    }

    /** Starts logging again after a stop, continuing the newest file still on disk. */
    public void initVoNaLoggerAfterStopping() {
        executor.execute(() -> stopped = false);
    }

    // --- logger thread ---

    private File[] stopNow() {
        stopped = true;
        closeWriter();
        return listFiles();
    }

    private void append(String line) {
        byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
        try {
            if (writer == null || !currentFile.exists()) openNewest();
            if (maxSize > 0 && currentSize > 0 && currentSize + bytes.length > maxSize) roll();
            writer.write(line);
            writer.write('\n');
            writer.flush();
            currentSize += bytes.length;
        } catch (IOException e) {
            closeWriter();
            if (showLogs) Log.e("VoNaLogger", "cannot write log file", e);
        }
    }

    /** Opens the newest existing file for appending, or the first one. */
    private void openNewest() throws IOException {
        closeWriter();
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        int newest = -1;
        for (File f : listFiles()) newest = Math.max(newest, indexOf(f));
        open(Math.max(newest, 0));
    }

    private void roll() throws IOException {
        closeWriter();
        open(currentIndex + 1);
    }

    private void open(int index) throws IOException {
        currentIndex = index;
        currentFile = new File(dir, baseName + "_" + index + ".log");
        currentSize = currentFile.length();
        writer = new OutputStreamWriter(new FileOutputStream(currentFile, true), StandardCharsets.UTF_8);
    }

    private void flush() {
        try {
            if (writer != null) writer.flush();
        } catch (IOException ignored) {
        }
    }

    private void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
        }
        writer = null;
    }

    // --- helpers ---

    /** This logger's files, newest (highest number) first. */
    private File[] listFiles() {
        File[] all = dir.listFiles();
        if (all == null) return new File[0];
        List<File> mine = new ArrayList<>();
        for (File f : all) {
            if (f.isFile() && indexOf(f) >= 0) mine.add(f);
        }
        Collections.sort(mine, (a, b) -> Integer.compare(indexOf(b), indexOf(a)));
        return mine.toArray(new File[0]);
    }

    private int indexOf(File f) {
        Matcher m = namePattern.matcher(f.getName());
        if (!m.matches()) return -1;
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private File[] runSync(Callable<File[]> task) {
        // A callback running on the logger thread must not wait for that same thread.
        if (Thread.currentThread() == loggerThread) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Future<File[]> future = executor.submit(task);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return listFiles();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static void echo(String level, String tag, String message) {
        String l = level == null ? "" : level.toLowerCase(Locale.US);
        switch (l) {
            case "verbose": Log.v(tag, message); break;
            case "info": Log.i(tag, message); break;
            case "warn": Log.w(tag, message); break;
            case "error": Log.e(tag, message); break;
            default: Log.d(tag, message); break;
        }
    }
}
