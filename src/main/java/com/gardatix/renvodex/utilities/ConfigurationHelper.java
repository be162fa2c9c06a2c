package com.gardatix.renvodex.utilities;

import android.content.res.Configuration;

/** Describes a configuration change for a log line. */
public final class ConfigurationHelper
{
    private ConfigurationHelper() { }

    public static String toString(Configuration configuration, Configuration previous)
    {
        final String current = toString(configuration);
        return (previous == null) ? current : toString(previous) + "  ==>  " + current;
    }

    private static String toString(Configuration configuration)
    {
        return "orientation= " + toOrientationString(configuration.orientation)
            + "  size= " + configuration.screenWidthDp + "x" + configuration.screenHeightDp + "dp"
            + "  density= " + configuration.densityDpi;
    }

    private static String toOrientationString(int orientation)
    {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:  return "portrait";
            case Configuration.ORIENTATION_LANDSCAPE: return "landscape";
        }
        return "undefined";
    }
}
