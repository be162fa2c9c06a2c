/*
 * Samples system uptime and idle seconds from /proc/uptime and reports how much of each elapsed
 * between two readings. measure() reads and parses one line into a timestamped Measurement. A
 * Sample takes a fresh measurement and pairs it with an earlier one in a Snapshot of differences.
 * An instance keeps the latest measurement as a baseline, replaced under a lock, so each sample()
 * call is measured against the previous one.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.util.Log;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;

import java.io.RandomAccessFile;

@SuppressWarnings({"CharsetObjectCanBeUsed", "WeakerAccess", "unused"})
public class UptimeMetrics
{
  @SuppressWarnings("SpellCheckingInspection")
  private static final String TAG = "samples.uptime";

  // Guards the compare-and-replace of lastMeasurement_ in save().
  private final Object lock_ = new Object();
  private Measurement lastMeasurement_;

  public static class Measurement
  {
    public enum Fields
    {
      UptimeSeconds(0),
      IdleSeconds(1);
      public final int value;

      Fields(int value)
      {
        this.value = value;
      }
    }

    // /proc/uptime

    public final TimeSpan timestamp;
    public final double uptime;       // seconds
    public final double idle;         // seconds

    private Measurement(TimeSpan timestamp)
    {
      this(timestamp,
           0.0f,
           0.0f);
    }

    private Measurement(TimeSpan timestamp,
                        double uptime,
                        double idle)
    {
      this.timestamp = timestamp;
      this.uptime = uptime;
      this.idle = idle;
    }

    private static Measurement parse(TimeSpan timestamp,
                                     String string)
    {
      // Splits on whitespace and takes the first two numbers, so "350.25 1200.50" gives uptime
      // 350.25 and idle 1200.50 seconds; too few tokens or non-numbers throw, which measure()
      // catches.
      String[] parts = string.split("\\s+");
      double time = Double.parseDouble(parts[Fields.UptimeSeconds.value]);
      double idle = Double.parseDouble(parts[Fields.IdleSeconds.value]);
      return new Measurement(timestamp,
                             time,
                             idle);
    }
    public static Measurement measure()
    {
      // Taken before the file is opened, so even the zero fallback carries the time of the
      // attempt.
      TimeSpan timestamp = TimeSpan.now();
      RandomAccessFile rafile = null;
      try
      {
        rafile = new RandomAccessFile("/proc/uptime",
                                      "r");
        String string = rafile.readLine();
        if (Common.isNotEmpty(string))
        {
          return parse(timestamp, string);
        }
      }
      catch (Exception e)
      {
        Log.e(TAG,
              "  EXCEPTION  " + e);
      }
      finally
      {
        if (rafile != null)
        {
          try
          {
            rafile.close();
          }
          catch (Exception ignored)
          {
          }
        }
      }
      // Reached on an empty or null line or on any exception: a zero measurement with the same
      // timestamp.
      return new Measurement(timestamp);
    }

    @Override
    public String toString()
    {
      return "uptime["
          + timestamp
          + " \u00B7 "
          + uptime
          + " \u00B7 "
          + idle
          + "]";
    }
  }

  public static class Snapshot
  {
    public final TimeSpan timespan;
    public final TimeSpan uptime;
    public final TimeSpan idle;

    private Snapshot(Measurement a,
                     Measurement b)
    {
      // a is the newer reading and b the baseline; each field is a minus b.
      timespan = a.timestamp.subtract(b.timestamp);
      uptime = TimeSpan.fromSeconds(a.uptime - b.uptime);
      idle = TimeSpan.fromSeconds(a.idle - b.idle);
    }

    @Override
    public String toString()
    {
      return "uptime["
          + timespan
          + " \u00B7 "
          + uptime
          + " \u00B7 "
          + idle
          + "]";
    }
  }

  // Measures again and compares the result against the earlier sample's reading.
  public static Sample sample(Sample sample)
  {
    return sample(sample.measurement);
  }

  public static class Factory
  {
    /**
     * Built when Factory is first initialised, on the first instance() call, so its baseline is
     * measured then.
     */
    private static UptimeMetrics uptime = new UptimeMetrics();

    private Factory()
    {
    }
  }

  public UptimeMetrics()
  {
    lastMeasurement_ = Measurement.measure();
  }

  public static UptimeMetrics instance()
  {
    return Factory.uptime;
  }

  @SuppressWarnings("SameReturnValue")
  public static class Sample
  {
    /**
     * Field initialisers run before the constructor body, so this fresh reading exists when the
     * snapshot compares it with the passed-in older measurement.
     */
    public final Measurement measurement = Measurement.measure();
    public final TimeSpan timestamp = measurement.timestamp;
    public final TimeSpan uptime = TimeSpan.fromSeconds(measurement.uptime);
    public final TimeSpan idle = TimeSpan.fromSeconds(measurement.idle);
    public final Snapshot snapshot;

    private Sample(Measurement measurement)
    {
      snapshot = new Snapshot(this.measurement, measurement);
    }

    @Override
    public String toString()
    {
      return "uptime["
          + timestamp
          + " \u00B7 "
          + uptime
          + " \u00B7 "
          + idle
          + "]";
    }
  }

  public static Sample sample(Measurement measurement)
  {
    return new Sample(measurement);
  }

  public Sample sample()
  {
    // The new sample is compared with the stored baseline before save() may replace it.
    Sample sample = sample(lastMeasurement_);
    save(sample.measurement);
    return sample;
  }

  private void save(Measurement measurement)
  {
    synchronized (lock_)
    {
      // Only a later timestamp replaces the baseline.
      if (measurement.timestamp.greaterThan(lastMeasurement_.timestamp))
      {
        lastMeasurement_ = measurement;
      }
    }
  }
}
