/*
 * Writes each warning to logcat and, once init has set the file, also appends it as one
 * timestamped line to log.txt.
 */
package com.raltazo.intell.auriclibrary.common.storage;

import android.content.Context;

import com.raltazo.intell.auriclibrary.common.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Warning log kept in the log folder of StorageManager. Before init it writes to logcat only.
 */
public class LogManager {
    private static final LogManager instance = new LogManager();
    private static File logFile;

    private LogManager() {
    }

    /**
     * The context is unused; StorageManager.initFilePath must run first, since with its root still
     * null the folder resolves as a relative "log" path.
     */
    public static void init(Context context) {
        logFile = new File(StorageManager.dir("log"), "log.txt");
    }

    public static LogManager getInstance() {
        return instance;
    }

    /**
     * Synchronized so lines written from different threads do not interleave in the file.
     */
    public synchronized void w(String tag, String msg) {
        LogUtil.w(tag, msg);
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        // Opened in append mode per call, so earlier lines stay; a failed write is reported to
        // logcat only and never reaches the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " W/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            LogUtil.w(tag, "log write failed: " + e.getMessage());
        }
    }
}
