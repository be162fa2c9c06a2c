package com.gardatix.pinpoint.library.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: every message at or above the chosen level goes to Logcat and, while logging is
 * enabled and a file is open, to the log file (cacheDir/Logs.txt). When the file grows past its
 * maximum size it moves to Logs2.txt (and so on, up to the number of files given to open).
 * Levels, as the advanced settings list them: 0 Verbose, 1 Debug, 2 Info, 3 Warn, 4 Error, 5 Disable.
 */
public class FileLog {

    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int DISABLE = 5;

    private static final String LOG_LEVEL = "LogLevel";
    private static final String LEVEL_LETTERS = "VDIWE";
    private static final int[] PRIORITIES = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};

    private static volatile int sLevel = INFO;
    private static volatile boolean sEnabled;
    private static File sFile;
    private static int sFileCount;
    private static long sMaxSize;

    public static synchronized void open(String path, int fileCount, long maxSize) {
        sFile = new File(path);
        sFileCount = fileCount;
        sMaxSize = maxSize;
    }

    public static void enableLogging(boolean enabled) {
        sEnabled = enabled;
    }

    /** Reads the stored level (Info when none was chosen) and applies it. */
    public static int getLogLevel(Context context) {
        sLevel = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).getInt(LOG_LEVEL, INFO);
        return sLevel;
    }

    public static void setLogLevel(int level, Context context) {
        sLevel = level;
        context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE).edit().putInt(LOG_LEVEL, level).commit();
    }

    public static void v(String tag, String message) {
        log(VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(DEBUG, tag, message, null);
    }

    public static void i(String tag, String message) {
        log(INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(WARN, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(ERROR, tag, message, null);
    }

    public static void e(String tag, String message, Throwable error) {
        log(ERROR, tag, message, error);
    }

    private static void log(int level, String tag, String message, Throwable error) {
        if (level < sLevel) {
            return;
        }
        String text = error == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(error);
        Log.println(PRIORITIES[level], tag, text);
        if (sEnabled) {
            write(LEVEL_LETTERS.charAt(level) + "/" + tag + ": " + text);
        }
    }

    private static synchronized void write(String line) {
        if (sFile == null) {
            return;
        }
        if (sFile.length() > sMaxSize) {
            rotate();
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(sFile, true))) {
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + line);
        } catch (IOException e) {
            Log.e("FileLog", "Cannot write " + sFile, e);
        }
    }

    /** Logs.txt becomes Logs2.txt, Logs2.txt becomes Logs3.txt, ... up to the number of files. */
    private static void rotate() {
        for (int n = sFileCount; n > 1; n--) {
            File older = numbered(n);
            older.delete();
            numbered(n - 1).renameTo(older);
        }
        if (sFileCount < 2) {
            sFile.delete();
        }
    }

    private static File numbered(int n) {
        if (n == 1) {
            return sFile;
        }
        String name = sFile.getName();
        int dot = name.lastIndexOf('.');
        String numberedName = dot < 0 ? name + n : name.substring(0, dot) + n + name.substring(dot);
        return new File(sFile.getParentFile(), numberedName);
    }
}
