/*
 * Turns space-separated lines that contain a parenthesized name into Measurements of pid, name,
 * thread count, memory and CPU tick counters. It then compares two Measurements to get the elapsed
 * time, the change in threads and memory, and user and system CPU percentages. A ProcessMetrics
 * object holds the last Measurement for one id. update() builds a Sample against that Measurement,
 * then keeps the new one only if its timestamp is later, doing the replacement under a lock.
 * Percentages come from tick differences, converted to seconds with SystemMetrics and spread over
 * CpuMetrics.MaxCores.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.annotation.SuppressLint;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;

import java.util.Locale;
import java.util.StringTokenizer;

@SuppressWarnings({"CharsetObjectCanBeUsed", "unused", "WeakerAccess"})
public class ProcessMetrics
{
  @SuppressWarnings("SpellCheckingInspection")
  private static final String TAG = "samples.process";

  public static class ProcessMissingException
      extends
      Exception
  {
  }

  // Guards the compare-and-replace of lastMeasurement_ in save().
  private final Object lock_ = new Object();
  private final String id_;

  // Baseline that the next update() compares against; set by the constructor and replaced only by
  // a later-stamped measurement.
  private Measurement lastMeasurement_;

  private ProcessMetrics(String id, Measurement measurement)
  {
    id_ = id;
    lastMeasurement_ = measurement;
  }

  public String id()
  {
    return id_;
  }

  public static class Measurement
  {
    /**
     * Zero-based positions of tokens after the private parse splits a line on whitespace; the
     * public parse hardcodes the same 13 and 14 for user and system time.
     */
    public enum Fields
    {
      Pid(0),
      Name(1),
      UserTime(13),
      SystemTime(14),
      ChildrenUserTime(15),
      ChildrenSystemTime(16),
      Threads(19),
      StartTime(21),
      Memory(23),
      Max(24);
      public final int value;

      Fields(int value)
      {
        this.value = value;
      }
    }

    public final TimeSpan timestamp;
    public final long pid;
    public final long start;
    public final long user;
    public final long system;
    public final long childrenUser;
    public final long childrenSystem;
    public final long threads;
    public final long memory;
    public final String id;
    public final String name;

    /**
     * Zero measurement: the id doubles as the name and every counter is 0.
     */
    private Measurement(TimeSpan ts, String id)
    {
      this(ts, id, id, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    private static Measurement parse(TimeSpan ts,
                                     String id,
                                     String text)
    {
      // The name is the text from the first '(' to the next ')', without the parentheses; if no
      // ')' follows, end is -1 and substring throws StringIndexOutOfBoundsException.
      int begin = text.indexOf('(');
      int end = text.indexOf(')', begin);
      String name = text.substring(begin + 1, end);
      // Removing every occurrence of the name keeps spaces inside it from shifting token
      // positions: "42 (my app) S ..." becomes "42 () S ...".
      String data = text.replace(name, "");
      String[] parts = data.split("\\s+");
      // Each read throws ArrayIndexOutOfBoundsException if the line has too few tokens, or
      // NumberFormatException if the token is not a whole number.
      long pid = Long.parseLong(parts[Fields.Pid.value]);
      long threads = Long.parseLong(parts[Fields.Threads.value]);
      long memory = Long.parseLong(parts[Fields.Memory.value]);
      long start = Long.parseLong(parts[Fields.StartTime.value]);
      long user = Long.parseLong(parts[Fields.UserTime.value]);
      long system = Long.parseLong(parts[Fields.SystemTime.value]);
      long childrenUser = Long.parseLong(parts[Fields.ChildrenUserTime.value]);
      long childrenSystem = Long.parseLong(parts[Fields.ChildrenSystemTime.value]);
      return new Measurement(ts,
                             id,
                             name,
                             pid,
                             threads,
                             memory,
                             start,
                             user,
                             system,
                             childrenUser,
                             childrenSystem);
    }

    public Measurement(TimeSpan ts,
                       String id,
                       String name,
                       long pid,
                       long threads,
                       long memory,
                       long start,
                       long user,
                       long system,
                       long childrenUser,
                       long childrenSystem)
    {
      this.timestamp = ts;
      this.id = id;
      this.name = name;
      this.pid = pid;
      this.threads = threads;
      this.memory = memory;
      this.start = start;
      this.user = user;
      this.system = system;
      this.childrenUser = childrenUser;
      this.childrenSystem = childrenSystem;
    }

    // reads pid, name, user and system time from the leading space-separated tokens
    @SuppressWarnings("SameParameterValue")
    public static Measurement parse(TimeSpan ts, String string)
    {
      int open = string.indexOf('(');
      // lastIndexOf keeps a name that itself contains ')' in one piece: "7 (a) b) S" is tokenized
      // as "7 () S" and gives the name "(a) b)".
      int close = string.lastIndexOf(')');
      boolean named = open >= 0 && close > open;
      StringTokenizer tokenizer = new StringTokenizer(named ? string.substring(0, open) + "()" + string.substring(close + 1) : string, " ");
      String name = "";
      String pid = "";
      String utime = "0";
      String stime = "0";
      int index = 0;
      boolean done = false;
      // Stops after the token at index 15 or when tokens run out; a short line leaves both times
      // at "0".
      while (!done)
      {
        if (tokenizer.hasMoreTokens())
        {
          String token = tokenizer.nextToken();
          switch (index)
          {
            case 0:
              pid = token;
              break;
            case 1:
              // The stored name keeps its parentheses, unlike the name from the private parse.
              name = named ? string.substring(open, close + 1) : token;
              break;
            case 13:
              utime = token;
              break;
            case 14:
              stime = token;
              break;
            case 15:
              done = true;
              break;
            default:
              break;
          }
        }
        else
        {
          done = true;
        }
        ++index;
      }
      long threads = 0;
      long memory = 0;
      long start = 0;
      long children_utime = 0;
      long children_stime = 0;
      // The pid string is also passed as the id, and threads, memory, start and child times are
      // always 0 here; an empty or non-numeric pid makes Long.parseLong throw
      // NumberFormatException.
      return new Measurement(ts,
                             pid,
                             name,
                             Long.parseLong(pid),
                             threads,
                             memory,
                             start,
                             Long.parseLong(utime),
                             Long.parseLong(stime),
                             children_utime,
                             children_stime);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString()
    {
      return "process."
          + name
          + "["
          + timestamp
          + " \u00B7 "
          + threads
          + " \u00B7 "
          + Common.Units.toBytes(memory)
          + "]";
    }

    private static Measurement zero(String id)
    {
      return new Measurement(TimeSpan.now(), id);
    }
  }

  public static ProcessMetrics create(String id,
                                      Measurement measurement)
  {
    return new ProcessMetrics(id, measurement);
  }

  public static class Factory
  {
    private static ProcessMetrics process;

    private Factory()
    {
    }
  }

  public static ProcessMetrics instance()
  {
    return Factory.process;
  }

  public static ProcessMetrics none()
  {
    // Null id, with a zero measurement stamped now as the baseline.
    return new ProcessMetrics(null, Measurement.zero(null));
  }

  // Gives the percent of total CPU capacity: tick difference times seconds per tick, divided by
  // CpuMetrics.MaxCores and the interval in seconds, clamped to 0..100; an interval of zero or up
  // to two ticks gives 0. With 100 ticks per second, 150 ticks over 3 s is 1.5 s / 3 s, which is
  // 50 before the MaxCores division.
  private static float cpuUsage(double time1,
                                double time2,
                                double delta)
  {
    float usage = 0;
    if ((delta != 0) && !(delta <= SystemMetrics.samplingRate))
    {
      double difference = time1 - time2;
      usage = (float) (difference * SystemMetrics.rate / CpuMetrics.MaxCores / delta) * 100.0f;
      if (usage > 100)
      {
        usage = 100;
      }
      if (usage < 0)
      {
        usage = 0;
      }
    }
    return usage;
  }

  public static Sample sample(Measurement measurement1,
                              Measurement measurement2)
  {
    return new Sample(measurement1, measurement2);
  }

  @SuppressWarnings("SameReturnValue")
  public static class Snapshot
  {
    public final TimeSpan timespan;
    public final String id;
    public final String name;
    public final long pid;
    public final long threads;
    public final long memory;
    public final float user;
    public final float system;
    public final float total;

    /**
     * a is the newer measurement and b the baseline; timespan, threads and memory are a minus b,
     * so they can be negative, while id, name and pid come from a.
     */
    private Snapshot(Measurement a, Measurement b)
    {
      timespan = a.timestamp.subtract(b.timestamp);
      id = a.id;
      name = a.name;
      pid = a.pid;
      threads = a.threads - b.threads;
      memory = a.memory - b.memory;
      double delta = timespan.total().seconds();
      user = cpuUsage(a.user, b.user, delta);
      system = cpuUsage(a.system, b.system, delta);
      // Sum of two values each clamped to 0..100, so the total ranges from 0 to 200.
      total = user + system;
    }

    @Override
    public String toString()
    {
      return "process."
          + name
          + "["
          + timespan
          + " \u00B7 "
          + threads
          + " \u00B7 "
          + Common.Units.toBytes(memory)
          + " \u00B7 "
          + String.format(Locale.US, "%.2f", total)
          + "]";
    }
  }

  public static class Sample
  {
    public final Measurement measurement;
    public final TimeSpan timestamp;
    public final Snapshot snapshot;
    public final String id;
    public final String name;
    public final long pid;
    public final long threads;
    public final long memory;

    public Sample(Measurement measurement,
                  Measurement lastMeasurement)
    {
      this.measurement = measurement;
      timestamp = measurement.timestamp;
      snapshot = new Snapshot(measurement, lastMeasurement);
      id = measurement.id;
      name = measurement.name;
      pid = measurement.pid;
      threads = measurement.threads;
      memory = measurement.memory;
    }

    @Override
    public String toString()
    {
      return "process."
          + name
          + "["
          + timestamp
          + " \u00B7 "
          + threads
          + " \u00B7 "
          + Common.Units.toBytes(memory)
          + " \u00B7 "
          + String.format(Locale.US, "%.2f", snapshot.total)
          + "]";
    }
  }

  public Sample update(Measurement measurement)
  {
    // Computed against the stored baseline before saving, so the Snapshot covers the interval
    // since the previous update.
    Sample sample = sample(measurement, lastMeasurement_);
    save(sample.measurement);
    return sample;
  }

  private void save(Measurement measurement)
  {
    synchronized (lock_)
    {
      // An older or equally stamped measurement is ignored, so a late reading never moves the
      // baseline backwards.
      if (measurement.timestamp.greaterThan(lastMeasurement_.timestamp))
      {
        lastMeasurement_ = measurement;
      }
    }
  }
}
