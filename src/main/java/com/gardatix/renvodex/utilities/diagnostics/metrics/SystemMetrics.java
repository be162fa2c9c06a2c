/*
 * Reads the kernel clock-tick frequency once when the class loads. From it, derives the seconds
 * per tick and a two-tick minimum interval, which ProcessMetrics uses to turn tick counts into CPU
 * percentages.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.annotation.SuppressLint;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

public class SystemMetrics
{
  @SuppressWarnings("SpellCheckingInspection")
  private static final String TAG = "samples.system";

  public static final long frequency = Os.sysconf(OsConstants._SC_CLK_TCK);

  public static final double rate = 1.0 / frequency;

  /**
   * With 100 ticks per second, rate is 0.01 s and samplingRate is 0.02 s.
   */
  public static final double samplingRate = rate * 2.0;

  @SuppressLint("DefaultLocale")
  private static String format(final double value)
  {
    return String.format("%.3f", value);
  }

  static
  {
    Log.e(TAG,
          "_SC_CLK_TCK= " + frequency);
    Log.e(TAG,
          "jiffies= " + frequency + " ticks per second  [ " + format(rate) + " ]");
  }
}
