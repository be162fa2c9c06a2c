package com.gardatix.renvodex.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.FileObserver;
import android.util.Log;
import android.util.Size;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Small helpers shared by the library: logging, strings, sizes, units and the device. */
public final class Common
{
    private Common() { }

    /**
     * Logging at the levels of {@link android.util.Log}. Lines go to the added handlers, or to
     * {@link android.util.Log} while none is added.
     */
    public static final class Logging
    {
        public interface Handler
        {
            void log(int level, String tag, String message);
        }

        private Logging() { }

        public static void add(Handler handler)
        {
            if (handler != null) Handlers.addIfAbsent(handler);
        }

        public static void v(String tag, String message) { log(Log.VERBOSE, tag, message); }
        public static void d(String tag, String message) { log(Log.DEBUG, tag, message); }
        public static void i(String tag, String message) { log(Log.INFO, tag, message); }
        public static void w(String tag, String message) { log(Log.WARN, tag, message); }
        public static void e(String tag, String message) { log(Log.ERROR, tag, message); }

        private static void log(int level, String tag, String message)
        {
            if (Handlers.isEmpty()) {
                Log.println(level, tag, String.valueOf(message));
                return;
            }
            for (Handler handler : Handlers)
                handler.log(level, tag, message);
        }

        public static String toLevelString(int level)
        {
            switch (level) {
                case Log.VERBOSE: return "verbose";
                case Log.DEBUG:   return "debug";
                case Log.INFO:    return "info";
                case Log.WARN:    return "warn";
                case Log.ERROR:   return "error";
                case Log.ASSERT:  return "assert";
            }
            return "unknown(" + level + ")";
        }

        /** The level a name gives ("verbose" .. "assert"), or {@code level} when there is none. */
        public static int toLevel(String name, int level)
        {
            if (name == null) return level;
            final String lower = name.trim().toLowerCase(Locale.US);
            for (int candidate = Log.VERBOSE; candidate <= Log.ASSERT; candidate++) {
                if (lower.startsWith(toLevelString(candidate))) return candidate;
            }
            return level;
        }

        /** The caller's stack, for a log line. */
        public static String stack()
        {
            return Log.getStackTraceString(new Throwable());
        }

        private static final CopyOnWriteArrayList<Handler> Handlers = new CopyOnWriteArrayList<>();
    }

    public static final class Units
    {
        private Units() { }

        public static String toBytes(double bytes)
        {
            return scale(bytes, 1024.0, "B", "KB", "MB", "GB", "TB");
        }

        public static String toBitsPerSecond(double bitsPerSecond)
        {
            return toBitsPerSecond(bitsPerSecond, 1.0e3);
        }

        /** {@code base} is the step between units (1000 for kbps, Mbps, ...). */
        public static String toBitsPerSecond(double bitsPerSecond, double base)
        {
            return scale(bitsPerSecond, base, "bps", "kbps", "Mbps", "Gbps");
        }

        private static String scale(double value, double base, String... units)
        {
            int index = 0;
            while (Math.abs(value) >= base && index < units.length - 1) {
                value /= base;
                index++;
            }
            return (index == 0)
                ? String.format(Locale.US, "%d %s", Math.round(value), units[index])
                : String.format(Locale.US, "%.1f %s", value, units[index]);
        }
    }

    public static final class Bytes
    {
        private Bytes() { }

        public static byte[] toBytes(String value)
        {
            return value.getBytes(StandardCharsets.UTF_8);
        }

        /** Lower-case hex. */
        public static String toString(byte[] bytes)
        {
            final StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
                builder.append(String.format(Locale.US, "%02x", b & 0xFF));
            return builder.toString();
        }
    }

    public static boolean isEmpty(CharSequence value)
    {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value)
    {
        return !isEmpty(value);
    }

    public static boolean isEqual(Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static boolean isEqualIgnoreCase(String a, String b)
    {
        return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
    }

    public static String indent(int count)
    {
        final StringBuilder builder = new StringBuilder(count);
        for (int index = 0; index < count; index++)
            builder.append(' ');
        return builder.toString();
    }

    /** The aspect ratio in lowest terms, such as "16:9". */
    public static String toRatioString(int width, int height)
    {
        int a = Math.abs(width), b = Math.abs(height);
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return (a == 0) ? (width + ":" + height) : (width / a) + ":" + (height / a);
    }

    public static String toRatioString(Size size)
    {
        return (size == null) ? "" : toRatioString(size.getWidth(), size.getHeight());
    }

    /** The height that keeps {@code base}'s aspect ratio at {@code width}. */
    public static int height(int width, Size base)
    {
        if (base.getWidth() == 0) return 0;
        return (int) Math.round((double) width * base.getHeight() / base.getWidth());
    }

    public static String getHostname()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return Build.MODEL;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> service)
    {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            if (service.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    public static boolean isEmulator()
    {
        return Build.FINGERPRINT.startsWith("generic")
            || Build.FINGERPRINT.contains("emulator")
            || Build.HARDWARE.contains("goldfish")
            || Build.HARDWARE.contains("ranchu")
            || Build.PRODUCT.contains("sdk");
    }

    /** Runs a command and reads what it prints. */
    public static BufferedReader cli(String command) throws java.io.IOException
    {
        final Process process = Runtime.getRuntime().exec(command);
        return new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
    }

    public static String toFileObserverEventString(int event)
    {
        final int[] masks = {
            FileObserver.ACCESS, FileObserver.MODIFY, FileObserver.ATTRIB, FileObserver.CLOSE_WRITE,
            FileObserver.CLOSE_NOWRITE, FileObserver.OPEN, FileObserver.MOVED_FROM, FileObserver.MOVED_TO,
            FileObserver.CREATE, FileObserver.DELETE, FileObserver.DELETE_SELF, FileObserver.MOVE_SELF
        };
        final String[] names = {
            "ACCESS", "MODIFY", "ATTRIB", "CLOSE_WRITE", "CLOSE_NOWRITE", "OPEN", "MOVED_FROM", "MOVED_TO",
            "CREATE", "DELETE", "DELETE_SELF", "MOVE_SELF"
        };
        final StringBuilder builder = new StringBuilder();
        for (int index = 0; index < masks.length; index++) {
            if ((event & masks[index]) == 0) continue;
            if (builder.length() > 0) builder.append('|');
            builder.append(names[index]);
        }
        return (builder.length() == 0) ? String.format(Locale.US, "0x%x", event) : builder.toString();
    }
}
