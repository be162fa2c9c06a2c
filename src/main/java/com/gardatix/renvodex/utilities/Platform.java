/*
 * Collects Android platform helpers: display inspection and window-manager selection, a
 * package-installed check, a logging level read from a file on disk, and a key/value configuration
 * file. The Logging and Config parts both read files from the shared Path directory. Logging reads
 * its level once when the class initializes, then re-reads it each time a FileObserver on that
 * directory reports a change to its file. Config reopens and parses its properties file on every
 * read and rewrites the whole file on every write. Displays turns DisplayManager results either
 * into log text or into a WindowManager for the chosen display.
 */
package com.gardatix.renvodex.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.FileObserver;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

public class Platform {

    /**
     * Display helpers. Every public method returns null when given a null Context or manager, and
     * catches exceptions instead of passing them to the caller.
     */
    public static class Displays {

        /**
         * Reads the display's current size into a Point. A null display gives ViewBase.Size.Zero,
         * so findOsdDisplay can compare null entries without throwing.
         */
        private static ViewBase.Size size(Display display) {
            if (display == null)
                return ViewBase.Size.Zero;
            Point size = new Point();
            display.getSize(size);
            return new ViewBase.Size(size);
        }

        /**
         * Writes a multi-line block for one display. The first line holds the index and name, and
         * each later line is indented twice as deep and holds one attribute. Returns the same
         * builder so calls can be chained, and leaves it unchanged for a null display.
         */
        private static StringBuilder printDetailed(StringBuilder strings, int index, final Display display) {
            if (display == null)
                return strings;
            final String indent1 = Common.indent(2);
            final String indent2 = Common.indent(2 * 2);
            strings.append(indent1 + "[" + index + "] " + "display.");
            strings.append("name= ");
            strings.append(display.getName());
            strings.append("\n");
            strings.append(indent2);
            strings.append("id= ");
            strings.append(display.getDisplayId());
            strings.append("\n");
            strings.append(indent2);
            strings.append("valid= ");
            strings.append(display.isValid());
            strings.append("\n");
            strings.append(indent2);
            strings.append("flags= ");
            strings.append(display.getFlags());
            strings.append("\n");
            strings.append(indent2);
            strings.append("state= ");
            strings.append(display.getState());
            strings.append("\n");
            strings.append(indent2);
            strings.append("rotation= ");
            strings.append(display.getRotation());
            strings.append("°");
            strings.append("\n");
            strings.append(indent2);
            strings.append("rate.refresh= ");
            strings.append(display.getRefreshRate());
            strings.append("\n");
            // One Point is filled twice, first with getSize and then with getRealSize, so each
            // pair is appended before the second call overwrites it.
            final Point size = new Point();
            display.getSize(size);
            strings.append(indent2);
            strings.append("size= ");
            strings.append(size.x);
            strings.append(" x ");
            strings.append(size.y);
            strings.append("\n");
            display.getRealSize(size);
            strings.append(indent2);
            strings.append("size.real= ");
            strings.append(size.x);
            strings.append(" x ");
            strings.append(size.y);
            strings.append("\n");
            // Printed as left, top, right, bottom, then width x height computed from them; a rect
            // of 0,0,1920,1080 prints "· 1920 x 1080".
            final Rect rect = new Rect();
            display.getRectSize(rect);
            strings.append(indent2);
            strings.append("rect= ");
            strings.append(rect.left);
            strings.append(" , ");
            strings.append(rect.top);
            strings.append(" , ");
            strings.append(rect.right);
            strings.append(" , ");
            strings.append(rect.bottom);
            strings.append(" · ");
            strings.append(rect.right - rect.left);
            strings.append(" x ");
            strings.append(rect.bottom - rect.top);
            strings.append("\n");
            // The metrics lines use a deeper prefix made of the second indent plus "metrics.", so
            // they read as metrics.density=, metrics.density.dpi= and so on.
            final String indent3 = indent2 + "metrics.";
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            strings.append(indent3);
            strings.append("density= ");
            strings.append(metrics.density);
            strings.append("\n");
            strings.append(indent3);
            strings.append("density.dpi= ");
            strings.append(metrics.densityDpi);
            strings.append("\n");
            strings.append(indent3);
            strings.append("density.scaled= ");
            strings.append(metrics.scaledDensity);
            strings.append("\n");
            strings.append(indent3);
            strings.append("density.pixels= ");
            strings.append(metrics.widthPixels);
            strings.append(" x ");
            strings.append(metrics.heightPixels);
            strings.append("\n");
            strings.append(indent3);
            strings.append("density.dpi= ");
            strings.append(metrics.xdpi);
            strings.append(" x ");
            strings.append(metrics.ydpi);
            strings.append("\n");
            return strings;
        }

        /**
         * Writes one line per display: index, id, name, validity and current size, e.g.
         * "display[0][ id= 0 · name= … · valid= true · size= 1920 x 1080 ]", after the shared
         * indent.
         */
        private static StringBuilder print(StringBuilder strings, int index, final Display display) {
            if (display == null)
                return strings;
            final String indent1 = Common.indent(2);
            Point size = new Point();
            display.getSize(size);
            strings.append(indent1);
            strings.append("display[");
            strings.append(index);
            strings.append("][ ");
            strings.append("id= ");
            strings.append(display.getDisplayId());
            strings.append(" · ");
            strings.append("name= ");
            strings.append(display.getName());
            strings.append(" · ");
            strings.append("valid= ");
            strings.append(display.isValid());
            strings.append(" · ");
            strings.append("size= ");
            strings.append(size.x);
            strings.append(" x ");
            strings.append(size.y);
            strings.append(" ]\n");
            return strings;
        }

        /**
         * Looks up the DisplayManager and delegates to print(DisplayManager); any exception is
         * logged and turned into null.
         */
        public static String print(Context context) {
            if (context == null)
                return null;
            try {
                final DisplayManager manager = getDisplayManager(context);
                return print(manager);
            } catch (Exception e) {
                Common.Logging.e(TAG, "print  EXCEPTION  " + e);
                return null;
            }
        }

        /**
         * Output starts with a "DISPLAYS= n" header line, followed by one short line per display
         * from print(StringBuilder, int, Display).
         */
        public static String print(DisplayManager manager) {
            if (manager == null)
                return null;
            try {
                final Display[] displays = manager.getDisplays();
                StringBuilder strings = new StringBuilder();
                strings.append("DISPLAYS= ");
                strings.append(displays.length);
                strings.append("\n");
                for (int i = 0; i < displays.length; ++i) {
                    print(strings, i, displays[i]);
                }
                return strings.toString();
            } catch (Exception e) {
                Common.Logging.e(TAG, "print  EXCEPTION  " + e);
                return null;
            }
        }

        /**
         * A single display uses the context's own WindowManager. With more than one, the display
         * chosen by findOsdDisplay gets a WindowManager from a context bound to it. A missing
         * manager, a null display array or an exception all fall back to the context's own
         * WindowManager.
         */
        public static WindowManager getWindowManager(Context context) {
            if (context == null)
                return null;
            try {
                final DisplayManager manager = getDisplayManager(context);
                if (manager == null)
                    return getContextWindowManager(context);
                final Display[] displays = manager.getDisplays();
                if (displays == null)
                    return getContextWindowManager(context);
                if (displays.length > 1)
                    return getWindowManager(context, findOsdDisplay(displays));
                return getContextWindowManager(context);
            } catch (Exception e) {
                Common.Logging.e(TAG, "getWindowManager  EXCEPTION  " + e);
                return getContextWindowManager(context);
            }
        }

        public static WindowManager getWindowManager(Context context, final Display display) {
            if (context == null)
                return null;
            try {
                if (display == null)
                    return getContextWindowManager(context);
                // createDisplayContext yields a Context tied to this display, so the WindowManager
                // taken from it places windows on that display rather than on the display of the
                // given context.
                return getContextWindowManager(context.createDisplayContext(display));
            } catch (Exception e) {
                Common.Logging.e(TAG, "getWindowManager  EXCEPTION  " + e);
                return getContextWindowManager(context);
            }
        }

        public static DisplayManager getDisplayManager(Context context) {
            if (context == null)
                return null;
            try {
                // The cast sits inside the try, so a service of an unexpected type is logged and
                // gives null.
                final DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                return manager;
            } catch (Exception e) {
                Common.Logging.e(TAG, "getDisplayManager  EXCEPTION  " + e);
            }
            return null;
        }

        /**
         * Returns the WINDOW_SERVICE of the given context, with no display selection or exception
         * handling; callers provide the fallback logic.
         */
        private static WindowManager getContextWindowManager(Context context) {
            if (context == null)
                return null;
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        // Picks the display with the largest size (area, then dimensions, then height).
        private static Display findOsdDisplay(Display[] displays) {
            if (displays == null || displays.length == 0)
                return null;
            // The first entry seeds the selection, and each later entry is compared against the
            // current winner, so the array is scanned once in order.
            Display selected = null;
            for (Display display : displays) {
                if (selected == null) {
                    selected = display;
                    continue;
                }
                // The selected display's size is read again on each pass, because selected may
                // have changed in the previous pass.
                final ViewBase.Size rowOsdSize = size(selected);
                final ViewBase.Size candOsdSize = size(display);
                if (candOsdSize.isAreaGreaterThan(rowOsdSize) || candOsdSize.isGreaterThan(rowOsdSize)) {
                    selected = display;
                    continue;
                }
                // Also catches ties in area: a portrait 1080x1920 candidate against a landscape
                // 1920x1080 selection has the same area, but its larger height makes it the
                // winner.
                if (candOsdSize.Height > rowOsdSize.Height)
                    selected = display;
            }
            return selected;
        }
    }

    /**
     * Package lookups through PackageManager.
     */
    public static class Packages {

        public static boolean isInstalled(Context context, final String packageID) {
            return isInstalled(context.getPackageManager(), packageID);
        }

        /**
         * Any exception from getPackageInfo, including the NameNotFoundException raised for an
         * unknown package, counts as not installed.
         */
        public static boolean isInstalled(PackageManager manager, final String packageID) {
            boolean installed = false;
            try {
                installed = (manager.getPackageInfo(packageID, 0) != null);
            } catch (Exception e) {
            }
            return installed;
        }
    }

    /**
     * Process-wide logging level, read from the File name inside Path and refreshed whenever that
     * file is modified.
     */
    public static class Logging {
        private static final String File = "syslogVerbose.conf";

        /**
         * -1 marks that no level has been read yet, and update() uses it to log the first level
         * without a "from ==> to" pair. After the static initializer has run, it holds whatever
         * get() returned, 4 by default.
         */
        private static int Level = -1;

        /**
         * Guards Observer and Level between class initialization and the observer thread that
         * calls update().
         */
        private static final Object Lock = new Object();

        private static FileObserver Observer = null;

        static {
            // The level is read before the observer starts, so level() already holds a value when
            // the class finishes initializing.
            update();
            monitor();
        }

        /**
         * True only when the level read from the file maps to 3 through Common.Logging.toLevel;
         * the default of 4 is not debug.
         */
        public static boolean isDebug() {
            return (level() == 3);
        }

        public static int level() {
            return Level;
        }

        /**
         * Replaces any existing observer: the old one is stopped and dropped before a new one is
         * created. Failures while stopping or starting are ignored, so logging then keeps its last
         * level without live updates.
         */
        private static void monitor() {
            synchronized (Lock) {
                try {
                    if (Observer != null) {
                        Observer.stopWatching();
                        Observer = null;
                    }
                } catch (Exception e) {
                }
                try {
                    // The observer watches the whole Path directory for MODIFY events only.
                    // onEvent therefore sees changes to any file in that directory and must filter
                    // by name.
                    Observer = new FileObserver(Path, FileObserver.MODIFY) {
                        @Override
                        public void onEvent(int event, @Nullable String path) {
                            // The event is masked before it is formatted for the log message.
                            event &= 0xFFF;
                            if (path == null)
                                return;
                            final String lower = path.toLowerCase();
                            // Case-insensitive substring test, so any file whose name contains the
                            // configured name also triggers a re-read.
                            if (!lower.contains(File.toLowerCase()))
                                return;
                            Common.Logging.v(TAG, "logging.level.file.observer  event= " + Common.toFileObserverEventString(event) + "  file= " + path);
                            Logging.update();
                        }
                    };
                    Observer.startWatching();
                    Common.Logging.v(TAG, "logging.level.file.observer  STARTED");
                } catch (Exception e) {
                }
            }
        }

        /**
         * Re-reads the level under Lock and logs only when it changed. On the first call the
         * previous value is -1, so only the new level is logged.
         */
        private static void update() {
            synchronized (Lock) {
                int level = Level;
                Level = get();
                if (level == Level)
                    return;
                if (level == -1)
                    Common.Logging.e(TAG, "logging.level.changed  " + Common.Logging.toLevelString(Level));
                else
                    Common.Logging.e(TAG, "logging.level.changed  " + Common.Logging.toLevelString(level) + "  ==>  " + Common.Logging.toLevelString(Level));
            }
        }

        /**
         * Falls back to level 4 when the file is missing, empty or unreadable. Lines are joined
         * without separators and lower-cased before Common.Logging.toLevel maps the text, with 4
         * passed as its fallback.
         */
        private static int get() {
            int level = 4;
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(Path + File, "r");
                StringBuilder string = new StringBuilder();
                String stringLine = file.readLine();
                // Reading stops at the first line that Common.isNotEmpty rejects, including the
                // null readLine returns at end of file.
                while (Common.isNotEmpty(stringLine)) {
                    string.append(stringLine);
                    stringLine = file.readLine();
                }
                if (string.length() > 0) {
                    final String content = string.toString().toLowerCase();
                    Common.Logging.v(TAG, "logging.level.file  content= " + content);
                    level = Common.Logging.toLevel(content, level);
                }
            } catch (FileNotFoundException e) {
                // no configuration file: keep the default level
            } catch (Exception e) {
                Common.Logging.e(TAG, "logging.level.file  EXCEPTION  " + e);
            } finally {
                // Closing happens in finally, so the file is released on success and on every
                // caught exception; a failing close is ignored.
                try {
                    if (file != null)
                        file.close();
                } catch (Exception e) {
                }
            }
            return level;
        }
    }

    /**
     * Key/value settings kept as a java.util.Properties file at Path + Filename. The typed
     * overloads convert values to and from strings around read(String) and write(String, String).
     */
    public static class Config {
        private static final String Filename = "renvodex.conf";

        private static String filepath() {
            return Path + Filename;
        }

        /**
         * Boolean.parseBoolean never throws: any stored text other than "true" in any letter case
         * reads as false. A missing key or a failed read gives defaultValue.
         */
        public static boolean read(String key, boolean defaultValue) {
            final String value = read(key);
            if (value != null)
                return Boolean.parseBoolean(value);
            return defaultValue;
        }

        public static void write(String key, boolean value) {
            write(key, Boolean.toString(value));
        }

        public static void write(String key, int value) {
            write(key, Integer.toString(value));
        }

        /**
         * A missing key gives defaultValue, but a stored value that is not an integer makes
         * Integer.parseInt throw NumberFormatException to the caller. The long, float and double
         * readers behave the same way with their own parse methods.
         */
        public static int read(String key, int defaultValue) {
            final String value = read(key);
            if (value != null)
                return Integer.parseInt(value);
            return defaultValue;
        }

        public static void write(String key, long value) {
            write(key, Long.toString(value));
        }

        public static void write(String key, float value) {
            write(key, Float.toString(value));
        }

        public static long read(String key, long defaultValue) {
            final String value = read(key);
            if (value != null)
                return Long.parseLong(value);
            return defaultValue;
        }

        public static void write(String key, double value) {
            write(key, Double.toString(value));
        }

        /**
         * Read-modify-write of the whole file. Existing properties are loaded, one key is set, and
         * everything is stored again, so other keys survive. Being static synchronized, it shares
         * the class lock with read(String), so calls inside this process never interleave.
         */
        public static synchronized void write(String key, String value) {
            // When the product check on Product.instance() fails, writes are dropped silently,
            // matching read(String), which then returns null.
            if (!Product.instance().isGardatix())
                return;
            FileWriter file = null;
            try {
                File config = new File(filepath());
                Properties properties = new Properties();
                // A missing file is not an error: writing starts from empty properties, and the
                // FileWriter below creates the file.
                if (config.exists()) {
                    try (FileReader reader = new FileReader(config)) {
                        properties.load(reader);
                    }
                }
                properties.setProperty(key, value);
                // Opening the FileWriter truncates the file, so the properties must already be
                // loaded into memory at this point. The store header comment names the key being
                // updated.
                file = new FileWriter(config);
                properties.store(file, "updating " + key);
            } catch (IOException e) {
                Common.Logging.e(TAG, "config.write  EXCEPTION  " + e);
            } finally {
                try {
                    if (file != null)
                        file.close();
                } catch (IOException e) {
                }
            }
        }

        public static float read(String key, float defaultValue) {
            final String value = read(key);
            if (value != null)
                return Float.parseFloat(value);
            return defaultValue;
        }

        public static double read(String key, double defaultValue) {
            final String value = read(key);
            if (value != null)
                return Double.parseDouble(value);
            return defaultValue;
        }

        /**
         * Returns defaultValue only for a missing key; a key stored with an empty value comes back
         * as an empty string.
         */
        public static String read(String key, String defaultValue) {
            final String value = read(key);
            return (value != null) ? value : defaultValue;
        }

        /**
         * Opens and parses the file on every call, so changes made by write(String, String) are
         * visible at once. A missing or unreadable file is logged at info level and gives null,
         * which the typed readers turn into their defaults.
         */
        private static synchronized String read(String key) {
            if (!Product.instance().isGardatix())
                return null;
            try (FileReader config = new FileReader(filepath())) {
                Properties properties = new Properties();
                properties.load(config);
                return properties.getProperty(key);
            } catch (IOException e) {
                Common.Logging.i(TAG, "config.read  EXCEPTION  " + e);
            }
            return null;
        }
    }

    private static final String TAG = "gardatix.platform";

    /**
     * Shared directory, ending in a separator so that file names can be appended directly, used by
     * both Logging and Config.
     */
    private static final String Path = "/data/gardatix/config/";
}
