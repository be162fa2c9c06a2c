/*
 * Measures one interval between start and stop, reading elapsed time live while running and fixed
 * after stop.
 */
package com.gardatix.renvodex.utilities;

public class Stopwatch
{
  public Stopwatch()
  {
    stop_ = start_ = TimeSpan.Zero;
  }
  
  public synchronized TimeSpan elapsed()
  {
    TimeSpan result = TimeSpan.Zero;
    if ( !start_.isZero() )
    {
      // stop_ is the Zero instance while running, so the interval ends now; after stop it ends at
      // the stored stop time. A new start discards the previous interval.
      result = ( stop_ == TimeSpan.Zero ) ? TimeSpan.now() : stop_;
      result = result.subtract(start_);
    }
    return result;
  }

  public synchronized void reset()
  {
    is_started_ = false;
    stop_ = start_ = TimeSpan.Zero;
  }
  
  
  public synchronized void start()
  {
    if ( !is_started_ )
    {
      is_started_ = true;
      stop_ = TimeSpan.Zero;
      start_ = TimeSpan.now();
    }
  }
  
  public synchronized void stop()
  {
    if ( is_started_ )
    {
      is_started_ = false;
      stop_ = TimeSpan.now();
    }
  }
  
  private boolean is_started_ = false;
  private TimeSpan start_, stop_;
}
