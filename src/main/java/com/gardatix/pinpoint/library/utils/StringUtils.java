/*
 * Turns minute counts and dates into localized display sentences for a space's status (in use,
 * available, booked, starting or ending). Each method picks its wording from the Context's string
 * resources and appends numbers or "h:mm a" clock times. Several methods first measure the minutes
 * from now to the instant returned by DateUtils.dateAtEndOfDayforDate, and switch to the
 * REST_OF_DAY wording once the count reaches that bound. The two
 * availableBookingOptionStringsFromMinutes overloads build up to three booking choices as parallel
 * lists of labels and end dates, returned together in a Tuple. The class keeps no state: every
 * call reads the clock afresh, and small encoding and path-validation helpers sit alongside.
 */
package com.gardatix.pinpoint.library.utils;

import android.content.Context;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.Tuple;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

/**
 * Runs a lot of utility tasks for strings.
 */
public class StringUtils {

	/**
	 * Generates a String describing the in use time from
	 * the number of minutes until the end of the current in use block.
	 */
	public static String inUseForStringFromMinutes(int remainingMinutes, String inUseUntil, Context base) {
		// Parsed up front but read only by the branch for more than 60 minutes, where the clock
		// time shown comes from inUseUntil rather than from remainingMinutes.
		Date endDate = DateUtils.stringDateToDate(inUseUntil);
		String ret = "";
		// A negative count skips every branch, so the method returns the empty string.
		if (remainingMinutes >= 0) {
			GregorianCalendar gcal = new GregorianCalendar();
			Date curDate = gcal.getTime();
			Date endOfDayDate = DateUtils.dateAtEndOfDayforDate(gcal.getTimeInMillis()).getTime();
			long delta = endOfDayDate.getTime() - curDate.getTime();
			long seconds = TimeUnit.MILLISECONDS.toSeconds(delta);
			// Milliseconds become whole minutes by truncation: 10,799,999 ms gives 10,799 seconds
			// and then 179 minutes.
			int minutesUntilEndOfDay = (int)(seconds / 60);
			// Tested first so that a block reaching the day's bound reads as rest of day even
			// though it is also over 60 minutes.
			if (remainingMinutes >= minutesUntilEndOfDay) {
				ret = base.getResources().getString(R.string.IN_USE_FOR) + " ";
				ret += base.getResources().getString(R.string.REST_OF_DAY);
			}
			else if (remainingMinutes > 60) {
				ret = base.getResources().getString(R.string.IN_USE_UNTIL) + " ";
				// The pattern gives a 12-hour clock such as 3:05 PM, formatted in the default time
				// zone and locale.
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
				ret += sdf.format(endDate);
			}
			else {
				// Only 0 to 60 minutes reach here, so hours is 0 or 1. For example 60 gives 1
				// hour, 45 gives 45 minutes, and 0 gives 0 hours because minutes == 0 is tested
				// before hours == 0.
				ret = base.getResources().getString(R.string.IN_USE_FOR) + " ";
				int hours = remainingMinutes / 60;
				int minutes = remainingMinutes % 60;
				if (minutes == 0) {
					ret += hours + " ";
					if (hours == 1)
						ret += base.getResources().getString(R.string.HOUR);
					else
						ret += base.getResources().getString(R.string.HOURS);
				}
				else if (hours == 0) {
					ret += minutes + " ";
					if (minutes == 1)
						ret += base.getResources().getString(R.string.MINUTE);
					else
						ret += base.getResources().getString(R.string.MINUTES);
				}
				else {
					ret += hours + " ";
					if (hours == 1)
						ret += base.getResources().getString(R.string.HOUR);
					else
						ret += base.getResources().getString(R.string.HOURS);
					ret += " " + base.getResources().getString(R.string.AND) + " ";
					ret += minutes + " ";
					if (minutes == 1)
						ret += base.getResources().getString(R.string.MINUTE);
					else
						ret += base.getResources().getString(R.string.MINUTES);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Generates a String describing the available time from
	 * the number of minutes.
	 */
	public static String availableForStringFromMinutes(int remainingMinutes, Context base) {
		// The AVAILABLE_FOR prefix is always included, and unlike the in-use and booked methods
		// there is no check for a negative count.
		String ret = base.getResources().getString(R.string.AVAILABLE_FOR) + " ";
		GregorianCalendar gcal = new GregorianCalendar();
		Date curDate = gcal.getTime();
		Date endOfDayDate = DateUtils.dateAtEndOfDayforDate(gcal.getTimeInMillis()).getTime();
		long delta = endOfDayDate.getTime() - curDate.getTime();
		long seconds = TimeUnit.MILLISECONDS.toSeconds(delta);
		int minutesUntilEndOfDay = (int)(seconds / 60);
		// When the available time reaches the day's bound, the clock time is not shown.
		if (remainingMinutes >= minutesUntilEndOfDay) {
			ret += base.getResources().getString(R.string.REST_OF_DAY);
		}
		else if (remainingMinutes <= 90) {
			ret += remainingMinutes + " ";
			if (remainingMinutes == 1)
				ret += base.getResources().getString(R.string.MINUTE);
			else
				ret += base.getResources().getString(R.string.MINUTES);
		}
		else {
			// Past 90 minutes the count is split: 150 gives 2 hours and 30 minutes, and 180 gives
			// 3 hours.
			int hours = remainingMinutes / 60;
			int minutes = remainingMinutes % 60;
			if (minutes == 0) {
				ret += hours + " ";
				if (hours == 1)
					ret += base.getResources().getString(R.string.HOUR);
				else
					ret += base.getResources().getString(R.string.HOURS);
			}
			else if (hours == 0) {
				ret += minutes + " ";
				if (minutes == 1)
					ret += base.getResources().getString(R.string.MINUTE);
				else
					ret += base.getResources().getString(R.string.MINUTES);
			}
			else {
				ret += hours + " ";
				if (hours == 1)
					ret += base.getResources().getString(R.string.HOUR);
				else
					ret += base.getResources().getString(R.string.HOURS);
				ret += " " + base.getResources().getString(R.string.AND) + " ";
				ret += minutes + " ";
				if (minutes == 1)
					ret += base.getResources().getString(R.string.MINUTE);
				else
					ret += base.getResources().getString(R.string.MINUTES);
			}
		}
		return ret;
	}
	
	/**
	 * Generates the "your space" String for the number of remaining minutes,
	 * either until a time of day or for/in a number of hours and minutes.
	 */
	public static String yourSpaceForStringFromMinutes(int remainingMinutes, boolean nextInUse, Context base) {
		String ret = "";
		// Negative counts return the empty string, without even the YOUR_SPACE heading.
		if (remainingMinutes >= 0) {
			GregorianCalendar gcal = new GregorianCalendar();
			Date curDate = gcal.getTime();
			Date endOfDayDate = DateUtils.dateAtEndOfDayforDate(gcal.getTimeInMillis()).getTime();
			long delta = endOfDayDate.getTime() - curDate.getTime();
			long seconds = TimeUnit.MILLISECONDS.toSeconds(delta);
			int minutesUntilEndOfDay = (int)(seconds / 60);
			// The heading and the detail are joined by a newline, so the result always spans two
			// lines.
			ret = base.getResources().getString(R.string.YOUR_SPACE) + "\n";
			if (remainingMinutes >= minutesUntilEndOfDay) {
				ret += base.getResources().getString(R.string.REST_OF_DAY);
			}
			else if (remainingMinutes > 60) {
				ret += base.getResources().getString(R.string.UNTIL) + " ";
				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime(gcal.getTime());
				// The end time is now plus remainingMinutes, taken from the same gcal instant used
				// for the end-of-day bound; 75 minutes at 2:10 PM reads until 3:25 PM.
				endCalendar.add(Calendar.MINUTE, remainingMinutes);
				ret += new SimpleDateFormat("h:mm a").format(endCalendar.getTime());
			}
			else {
				// nextInUse selects FOR_THE_NEXT and false selects IN; with 45 minutes and true
				// the text ends with FOR_THE_NEXT 45 minutes.
				if (nextInUse)
					ret += base.getResources().getString(R.string.FOR_THE_NEXT) + " ";
				else
					ret += base.getResources().getString(R.string.IN) + " ";
				int hours = remainingMinutes / 60;
				int minutes = remainingMinutes % 60;
				if (minutes == 0) {
					ret += hours + " ";
					if (hours == 1)
						ret += base.getResources().getString(R.string.HOUR);
					else
						ret += base.getResources().getString(R.string.HOURS);
				}
				else if (hours == 0) {
					ret += minutes + " ";
					if (minutes == 1)
						ret += base.getResources().getString(R.string.MINUTE);
					else
						ret += base.getResources().getString(R.string.MINUTES);
				}
				else {
					ret += hours + " ";
					if (hours == 1)
						ret += base.getResources().getString(R.string.HOUR);
					else
						ret += base.getResources().getString(R.string.HOURS);
					ret += " " + base.getResources().getString(R.string.AND) + " ";
					ret += minutes + " ";
					if (minutes == 1)
						ret += base.getResources().getString(R.string.MINUTE);
					else
						ret += base.getResources().getString(R.string.MINUTES);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Generates a "starts in" / "ends in" String for the number of remaining minutes,
	 * in minutes, hours, days (or tomorrow) or months.
	 */
	public static String startsorEndsInStringFromMinutes(int remainingMinutes, Date startDate, Date endDate, boolean starts, Context base) {
		String ret = "";
		// Up to 90 minutes is given in minutes only, and the day and month checks below are
		// skipped.
		if (remainingMinutes <= 90) { 
		    if (starts)
		        ret += base.getResources().getString(R.string.STARTS_IN);
		    else
		        ret += base.getResources().getString(R.string.ENDS_IN);
		    ret += " ";
			ret += remainingMinutes + " ";
       	    if (remainingMinutes == 1)
      	   	    ret += base.getResources().getString(R.string.MINUTE);
       	    else
      	  		ret += base.getResources().getString(R.string.MINUTES);
       	}
		else {
			// 43800 is 365 × 1440 / 12, the minutes in an average month, and 1440 is the minutes
			// in a day; all three quotients truncate.
			int months = remainingMinutes / 43800;
			int remainingDays = remainingMinutes / 1440;
			int hours = remainingMinutes / 60;
			int minutes = remainingMinutes % 60;
			if (months > 0) {
			    if (starts)
			        ret += base.getResources().getString(R.string.STARTS_IN);
		        else
		            ret += base.getResources().getString(R.string.ENDS_IN);
		        ret += " ";
				// Months round up: 100,000 minutes is about 2.28 months and reads as 3 months,
				// while exactly 43,800 reads as 1 month.
				double remainingMonths = (float)remainingMinutes / (float)43800;
				remainingMonths = Math.ceil(remainingMonths);
				if (remainingMonths == 1.0f)
       	    		ret += (long)remainingMonths + " " + base.getResources().getString(R.string.MONTH);
				else
					ret += (long)remainingMonths + " " + base.getResources().getString(R.string.MONTHS);
			}
			else if (remainingDays > 0) {
				GregorianCalendar gcal = new GregorianCalendar();
				Date curDate = gcal.getTime();
				Date endOfDayDate = DateUtils.dateAtEndOfDayforDate(gcal.getTimeInMillis()).getTime();
				long delta = endOfDayDate.getTime() - curDate.getTime();
				long seconds = TimeUnit.MILLISECONDS.toSeconds(delta);
				int minutesUntilEndOfDay = (int)(seconds / 60);
				// A count no further out than the end of tomorrow, measured as the minutes to the
				// day's bound plus 1440, gets the tomorrow wording. With 600 minutes left today,
				// 2000 minutes is tomorrow and 2100 is not.
				if (remainingMinutes <= minutesUntilEndOfDay + 1440) {
					if (starts)
						ret += base.getResources().getString(R.string.STARTS_TOMORROW);
					else
						ret += base.getResources().getString(R.string.ENDS_TOMORROW);
				}
				else {
					if (starts) {
						ret += base.getResources().getString(R.string.STARTS_IN);
						ret += " ";
						// Past tomorrow, the day count comes from DateUtils.secondsBetweenDates
						// against startDate's UTC string, not from remainingMinutes. The seconds
						// become minutes and then days rounded up by Math.ceil, so 2,881 minutes
						// gives 3 days.
						long delta1 = DateUtils.secondsBetweenDates(null, DateUtils.getUTCDatetimeAsString(startDate));
						float deltaMinutes = (float)Math.ceil(delta1 / 60);
						double deltaDays = Math.ceil(deltaMinutes / 1440);
						if ((int)deltaDays == 1)
							ret += (long)deltaDays + " " + base.getResources().getString(R.string.DAY);
						else
							ret += (long)deltaDays + " " + base.getResources().getString(R.string.DAYS);
					}
					else {
						ret += base.getResources().getString(R.string.ENDS_IN);
						ret += " ";
						// Same day count as the starts branch, measured to endDate instead.
						long delta1 = DateUtils.secondsBetweenDates(null, DateUtils.getUTCDatetimeAsString(endDate));
						float deltaMinutes = (float)Math.ceil(delta1 / 60);
						double deltaDays = Math.ceil(deltaMinutes / 1440);
						if ((int)deltaDays == 1)
							ret += (long)deltaDays + " " + base.getResources().getString(R.string.DAY);
						else
							ret += (long)deltaDays + " " + base.getResources().getString(R.string.DAYS);
					}
				}
			}
			else {
			    // Only 91 to 1439 minutes reach here, since any larger count has a nonzero day
			    // quotient. For example 150 gives 2 hours and 30 minutes, and 120 gives 2 hours.
			    if (starts)
			        ret += base.getResources().getString(R.string.STARTS_IN);
		        else
		            ret += base.getResources().getString(R.string.ENDS_IN);
		        ret += " ";
				if (minutes == 0) {
					ret += hours + " ";
	       	    	if (hours == 1)
      	 	        	ret += base.getResources().getString(R.string.HOUR);
       	    		else
       	    			ret += base.getResources().getString(R.string.HOURS);
				}
				else if (hours == 0) {
					ret += minutes + " ";
	       	    	if (minutes == 1)
		       	    	ret += base.getResources().getString(R.string.MINUTE);
       	    		else
       	    			ret += base.getResources().getString(R.string.MINUTES);
				}
				else {
					ret += hours + " ";
	       	    	if (hours == 1)
      	 	        	ret += base.getResources().getString(R.string.HOUR);
       	    		else
       	    			ret += base.getResources().getString(R.string.HOURS);
       	    		ret += " " + base.getResources().getString(R.string.AND) + " ";
	       	    	ret += minutes + " ";
		       	    if (minutes == 1)
		       	    	ret += base.getResources().getString(R.string.MINUTE);
      	    		else
       	    			ret += base.getResources().getString(R.string.MINUTES);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Generates a String describing how long ago something happened
	 * from the number of minutes.
	 */
	public static String asOfStringFromMinutes(int agoMinutes, Context base) {
		String ret = base.getResources().getString(R.string.AS_OF) + " ";
		// Zero and negative counts both read as right now; 1 gives 1 minute ago and 5 gives 5
		// minutes ago.
		if (agoMinutes < 1) {
			ret += base.getResources().getString(R.string.RIGHT_NOW);
		}
		else {
			ret += agoMinutes + " ";
			if (agoMinutes == 1)
				ret += base.getResources().getString(R.string.MINUTE);
			else
				ret += base.getResources().getString(R.string.MINUTES);
			ret += " " + base.getResources().getString(R.string.AGO);
		}
		return ret;
	}
	
	/**
	 * Equality that returns false whenever either side is null, including when both are null.
	 */
	public static boolean compareStrings(String a, String b) {
		if (a != null && b != null)
			return a.equals(b);
		else
			return false;
	}
	
	/**
	 * Generates a String describing the booked time from the number of remaining minutes.
	 */
	public static String bookedForStringFromMinutes(int remainingMinutes, Context base) {
		String ret = "";
		// Negative counts return the empty string.
		if (remainingMinutes >= 0) {
			GregorianCalendar gcal = new GregorianCalendar();
			Date curDate = gcal.getTime();
			Date endOfDayDate = DateUtils.dateAtEndOfDayforDate(gcal.getTimeInMillis()).getTime();
			long delta = endOfDayDate.getTime() - curDate.getTime();
			long seconds = TimeUnit.MILLISECONDS.toSeconds(delta);
			int minutesUntilEndOfDay = (int)(seconds / 60);
			if (remainingMinutes >= minutesUntilEndOfDay) {
				ret = base.getResources().getString(R.string.BOOKED_FOR) + " ";
				ret += base.getResources().getString(R.string.REST_OF_DAY);
			}
			else if (remainingMinutes > 60) {
				ret = base.getResources().getString(R.string.BOOKED_UNTIL) + " ";
				// The end time is the current instant plus the count in milliseconds; 90 minutes
				// at 1:00 PM adds 5,400,000 ms and reads until 2:30 PM.
				Date endDate = new Date(gcal.getTimeInMillis() + (remainingMinutes * 60 * 1000));
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
				ret += sdf.format(endDate);
			}
			else {
				// Only 0 to 60 minutes reach here: 60 gives 1 hour and 30 gives 30 minutes.
				ret = base.getResources().getString(R.string.BOOKED_FOR) + " ";
				int hours = remainingMinutes / 60;
				int minutes = remainingMinutes % 60;
				if (minutes == 0) {
					ret += hours + " ";
					if (hours == 1)
						ret += base.getResources().getString(R.string.HOUR);
					else
						ret += base.getResources().getString(R.string.HOURS);
				}
				else if (hours == 0) {
					ret += minutes + " ";
					if (minutes == 1)
						ret += base.getResources().getString(R.string.MINUTE);
					else
						ret += base.getResources().getString(R.string.MINUTES);
				}
				else {
					ret += hours + " ";
					if (hours == 1)
						ret += base.getResources().getString(R.string.HOUR);
					else
						ret += base.getResources().getString(R.string.HOURS);
					ret += " " + base.getResources().getString(R.string.AND) + " ";
					ret += minutes + " ";
					if (minutes == 1)
						ret += base.getResources().getString(R.string.MINUTE);
					else
						ret += base.getResources().getString(R.string.MINUTES);
				}
			}
		}
		return ret;	
	}

	/**
	 * Builds the booking options (label and end date) that fit into the remaining minutes,
	 * ending at the next full hour, half an hour later and an hour later.
	 */
	public static Tuple<ArrayList<String>, ArrayList<Date>> availableBookingOptionStringsFromMinutes(int remainingMinutes, Context base) {
		// strings and dates are filled in step, so index i of each describes the same option; the
		// result holds one to three options.
		ArrayList<String> strings = new ArrayList<String>();
		ArrayList<Date> dates = new ArrayList<Date>();
		boolean hasShort = false;
		Date now = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm a");

        // Zeroing the minute and second (but not the millisecond) moves gcal back to the start of
        // the current hour, which nearest30Min therefore holds.
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.set(Calendar.MINUTE, 0);
        gcal.set(Calendar.SECOND, 0);
        Date nearest30Min = gcal.getTime();

        GregorianCalendar gcal2 = new GregorianCalendar();
        gcal2.setTime(nearest30Min);
        // One hour after the start of the current hour is the next full hour; at 10:17 that is
        // 11:00.
        gcal2.add(Calendar.HOUR, 1);
		Date nearestHour = gcal2.getTime();

        // The difference is taken in whole seconds and then turned into minutes rounded up. At
        // exactly 10:17:00 that is 2580 s and 43 minutes; at 10:17:30 it is 42.5, which also
        // rounds up to 43.
        int minutesTillHalfHour = (int)Math.ceil((((int)nearestHour.getTime() - (int)now.getTime()) / 1000) / 60.0);

        // If the booking runs past the next full hour, the first option ends there. Otherwise the
        // only choice that fits is the full remaining time, and hasShort records this so later
        // steps add no second such option.
        if (remainingMinutes > minutesTillHalfHour) {
            dates.add(nearestHour);
            hasShort = false;
            // The label has the form 43 minutes (UNTIL 11:00 AM), using the UNTIL resource and the
            // option's end time.
            String s30StartingStr = "" + (long)minutesTillHalfHour + " ";
            if (minutesTillHalfHour == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + base.getResources().getString(R.string.UNTIL) + " " + dateFormatter.format(nearestHour) + ")";
            strings.add(s30StartingStr);
        }
        else {
            // gcal3 starts at the current instant, so this option ends exactly remainingMinutes
            // from now.
            GregorianCalendar gcal3 = new GregorianCalendar();
            gcal3.add(Calendar.MINUTE, remainingMinutes);
            dates.add(gcal3.getTime());
            String s30StartingStr = "" + (long)remainingMinutes + " ";
            if (remainingMinutes == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + base.getResources().getString(R.string.UNTIL) + " " + dateFormatter.format(gcal3.getTime()) + ")";
            strings.add(s30StartingStr);
            hasShort = true;
        }

        //
        // Add the next half hour increments if there is room for them given the remaining time to add to them
        //
        GregorianCalendar gcal4 = new GregorianCalendar();
        gcal4.setTime(nearestHour);
        gcal4.add(Calendar.MINUTE, 30);
        // Minutes from now to half past the next hour, truncated by integer division; at 10:17:00
        // this is 73.
        int delta4 = (int)gcal4.getTime().getTime() - (int)now.getTime();
        delta4 /= 1000;
        delta4 /= 60;
        // The comparison is strict: with exactly 73 minutes left at 10:17, the 11:30 option is not
        // offered and the full remaining time is offered instead.
        if (remainingMinutes > delta4) {
            dates.add(gcal4.getTime());
            String s30StartingStr = "" + (long)(delta4) + " ";
            if (delta4 == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + base.getResources().getString(R.string.UNTIL) + " " + dateFormatter.format(gcal4.getTime()) + ")";
            strings.add(s30StartingStr);
        }
        else if (hasShort == false) {
            GregorianCalendar gcal5 = new GregorianCalendar();
            gcal5.add(Calendar.MINUTE, remainingMinutes);
            dates.add(gcal5.getTime());
            String s30StartingStr = "" + (long)(remainingMinutes) + " ";
            if (remainingMinutes == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + base.getResources().getString(R.string.UNTIL) + " " + dateFormatter.format(gcal5.getTime()) + ")";
            strings.add(s30StartingStr);
            hasShort = true;
        }
        GregorianCalendar gcal6 = new GregorianCalendar();
        gcal6.setTime(nearestHour);
        gcal6.add(Calendar.HOUR, 1);
        // Minutes from now to one hour after the next full hour, truncated like delta4; at
        // 10:17:00 this is 103.
        int delta6 = (int)gcal6.getTime().getTime() - (int)now.getTime();
        delta6 /= 1000;
        delta6 /= 60;
        // At 10:17:00 with 80 minutes left the options are 43 minutes until 11:00, 73 minutes
        // until 11:30, and then 80 minutes until 11:37.
        if (remainingMinutes > delta6) {
            dates.add(gcal6.getTime());
            String s30StartingStr = "" + (long)(delta6) + " ";
            if (delta6 == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + base.getResources().getString(R.string.UNTIL) + " " + dateFormatter.format(gcal6.getTime()) + ")";
            strings.add(s30StartingStr);
        }
        else if (hasShort == false) {
            GregorianCalendar gcal7 = new GregorianCalendar();
            gcal7.add(Calendar.MINUTE, remainingMinutes);
            dates.add(gcal7.getTime());
            String s30StartingStr = "" + (long)(remainingMinutes) + " ";
            if (remainingMinutes == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + base.getResources().getString(R.string.UNTIL) + " " + dateFormatter.format(gcal7.getTime()) + ")";
            strings.add(s30StartingStr);
        }

		// The Tuple fields are set directly: first holds the labels and second the matching end
		// dates.
		Tuple<ArrayList<String>, ArrayList<Date>> ret = new Tuple<ArrayList<String>, ArrayList<Date>>();
		ret.first = strings;
		ret.second = dates;
		return ret;
	}

    /**
     * Builds the booking options (label with start - end range and end date) that fit into the
     * remaining minutes, starting offsetMinutes from now and ending 30, 60 and 90 minutes later.
     * The start time omits AM/PM when it matches the end time's.
     */
    public static Tuple<ArrayList<String>, ArrayList<Date>> availableBookingOptionStringsFromMinutes(int remainingMinutes, Integer offsetMinutes, Context base) {
        ArrayList<String> strings = new ArrayList<String>();
        ArrayList<Date> dates = new ArrayList<Date>();
        boolean hasShort = false;

        // now is the current time shifted by offsetMinutes; offsetMinutes is auto-unboxed here, so
        // a null Integer throws NullPointerException.
        Calendar gcalOffSet = Calendar.getInstance();
        gcalOffSet.add(Calendar.MINUTE, offsetMinutes);
        Date now = gcalOffSet.getTime();
        Date nearest30Min = now;

        SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm a");

        GregorianCalendar gcal2 = new GregorianCalendar();
        gcal2.setTime(nearest30Min);
        gcal2.add(Calendar.MINUTE, 30);
        // nearestHour is always 30 minutes after now. As a result minutesTillHalfHour is always
        // 30, and the three options end 30, 60 and 90 minutes after now.
        Date nearestHour = gcal2.getTime();

        int minutesTillHalfHour = (int) Math.ceil((((int) nearestHour.getTime() - (int) now.getTime()) / 1000) / 60.0);

        // isNowAM is reused by every option to decide whether the start time needs its own AM/PM
        // marker.
        boolean isNowAM = DateUtils.isTimeAM(now);
        boolean sameAM = isNowAM == DateUtils.isTimeAM(nearestHour);

        if (remainingMinutes > minutesTillHalfHour) {
            dates.add(nearestHour);
            hasShort = false;
            String s30StartingStr = "" + (long) minutesTillHalfHour + " ";
            // The start time uses h:mm when DateUtils.isTimeAM agrees for start and end, and h:mm
            // a otherwise; the end time always carries the marker, as in 10:15 - 10:45 AM.
            String strFormatOne = sameAM ? "h:mm" : "h:mm a";
            String strFormatTwo = "h:mm a";
            SimpleDateFormat dateFormatterOne = new SimpleDateFormat(strFormatOne);
            SimpleDateFormat dateFormatterTwo = new SimpleDateFormat(strFormatTwo);

            if (minutesTillHalfHour == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + dateFormatterOne.format(now)+ " - " + dateFormatterTwo.format(nearestHour) + ")";
            strings.add(s30StartingStr);
        } else {
            GregorianCalendar gcal3 = new GregorianCalendar();
            gcal3.setTime(now);
            // This option starts from the offset now, not from the real current time, and lasts
            // the whole remaining count.
            gcal3.add(Calendar.MINUTE, remainingMinutes);
            dates.add(gcal3.getTime());
            String s30StartingStr = "" + (long) remainingMinutes + " ";
            String strFormatOne = isNowAM == DateUtils.isTimeAM(gcal3.getTime()) ? "h:mm" : "h:mm a";
            String strFormatTwo = "h:mm a";
            SimpleDateFormat dateFormatterOne = new SimpleDateFormat(strFormatOne);
            SimpleDateFormat dateFormatterTwo = new SimpleDateFormat(strFormatTwo);
            if (remainingMinutes == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + dateFormatterOne.format(now) +" - " + dateFormatterTwo.format(gcal3.getTime()) + ")";
            strings.add(s30StartingStr);
            hasShort = true;
        }

        //
        // Add the next half hour increments if there is room for them given the remaining time to add to them
        //
        GregorianCalendar gcal4 = new GregorianCalendar();
        gcal4.setTime(nearestHour);
        gcal4.add(Calendar.MINUTE, 30);
        // Always 60, because gcal4 lies exactly one hour after now.
        int delta4 = (int) gcal4.getTime().getTime() - (int) now.getTime();
        delta4 /= 1000;
        delta4 /= 60;

        boolean isAM = DateUtils.isTimeAM(gcal4.getTime());

        // With 70 minutes left this 60-minute option fits. With 45 left it does not, and since no
        // shorter option exists yet, a 45-minute option is added instead.
        if (remainingMinutes > delta4) {
            String s30StartingStr = "" + (long) (delta4) + " ";
            String strFormatOne = isNowAM == isAM ? "h:mm" : "h:mm a";
            String strFormatTwo = "h:mm a";
            SimpleDateFormat dateFormatterOne = new SimpleDateFormat(strFormatOne);
            SimpleDateFormat dateFormatterTwo = new SimpleDateFormat(strFormatTwo);
            if (delta4 == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + dateFormatterOne.format(now) + " - " + dateFormatterTwo.format(gcal4.getTime()) + ")";
            strings.add(s30StartingStr);
            dates.add(gcal4.getTime());
        } else if (hasShort == false) {
            GregorianCalendar gcal5 = new GregorianCalendar();
            gcal5.setTime(now);
            gcal5.add(Calendar.MINUTE, remainingMinutes);
            dates.add(gcal5.getTime());
            String s30StartingStr = "" + (long) (remainingMinutes) + " ";
            String strFormatOne = isNowAM == DateUtils.isTimeAM(gcal5.getTime()) ? "h:mm" : "h:mm a";
            String strFormatTwo = "h:mm a";
            SimpleDateFormat dateFormatterOne = new SimpleDateFormat(strFormatOne);
            SimpleDateFormat dateFormatterTwo = new SimpleDateFormat(strFormatTwo);
            if (remainingMinutes == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + dateFormatterOne.format(now) + " - " + dateFormatterTwo.format(gcal5.getTime()) + ")";
            strings.add(s30StartingStr);
            hasShort = true;
        }
        GregorianCalendar gcal6 = new GregorianCalendar();
        gcal6.setTime(nearestHour);
        gcal6.add(Calendar.HOUR, 1);
        // Always 90, because gcal6 lies exactly 90 minutes after now.
        int delta6 = (int) gcal6.getTime().getTime() - (int) now.getTime();
        delta6 /= 1000;
        delta6 /= 60;
        boolean isAM6 = DateUtils.isTimeAM(gcal6.getTime());
        // Starting at 11:45 with 70 minutes left, the options are 30 minutes (11:45 AM - 12:15
        // PM), 60 minutes (11:45 AM - 12:45 PM), and then 70 minutes (11:45 AM - 12:55 PM).
        if (remainingMinutes > delta6) {
            String s30StartingStr = "" + (long) (delta6) + " ";
            String strFormatOne = isNowAM == isAM6 ? "h:mm" : "h:mm a";
            String strFormatTwo = "h:mm a";
            SimpleDateFormat dateFormatterOne = new SimpleDateFormat(strFormatOne);
            SimpleDateFormat dateFormatterTwo = new SimpleDateFormat(strFormatTwo);
            if (delta6 == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + dateFormatterOne.format(now) + " - " + dateFormatterTwo.format(gcal6.getTime()) + ")";
            strings.add(s30StartingStr);
            dates.add(gcal6.getTime());
        }
        else if (hasShort == false) {
            GregorianCalendar gcal7 = new GregorianCalendar();
            gcal7.setTime(now);
            gcal7.add(Calendar.MINUTE, remainingMinutes);
            dates.add(gcal7.getTime());
            String s30StartingStr = "" + (long)(remainingMinutes) + " ";
            String strFormatOne = isNowAM == DateUtils.isTimeAM(gcal7.getTime()) ? "h:mm" : "h:mm a";
            String strFormatTwo = "h:mm a";
            SimpleDateFormat dateFormatterOne = new SimpleDateFormat(strFormatOne);
            SimpleDateFormat dateFormatterTwo = new SimpleDateFormat(strFormatTwo);
            if (remainingMinutes == 1)
                s30StartingStr += base.getResources().getString(R.string.MINUTE);
            else
                s30StartingStr += base.getResources().getString(R.string.MINUTES);
            s30StartingStr += " (" + dateFormatterOne.format(now) + " - " + dateFormatterTwo.format(gcal7.getTime()) + ")";
            strings.add(s30StartingStr);
        }

        Tuple<ArrayList<String>, ArrayList<Date>> ret = new Tuple<ArrayList<String>, ArrayList<Date>>();
        ret.first = strings;
        ret.second = dates;
        return ret;
    }
	
	/**
	 * Decodes a String whose characters are UTF-8 bytes read as ISO-8859-1.
	 */
	public static String convertFromUTF8(String s) {
		String out = null;
		try {
			// Each char is turned back into one byte by ISO-8859-1, and the bytes are decoded as
			// UTF-8, so the two chars Ã© become é. A null s throws NullPointerException.
			out = new String(s.getBytes("ISO-8859-1"),"UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Both names are charsets every Java platform must support; callers receive null only
			// if the lookup fails.
			return null;
		}
		return out;
	}
	
	// UTF8 -> ISO-8859-1
	public static String convertToUTF8(String s) {
		String out = null;
		try {
			// Inverse of convertFromUTF8: é is encoded as two UTF-8 bytes, and each byte is read
			// back as its own Latin-1 char, giving Ã©.
			out = new String(s.getBytes("UTF-8"), "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e) {
			return null;
		}
		return out;
	}
	
	/**
	 * Validates whether a Region Path (string of regions id's divided by "/") is valid
	 */
	public static boolean isRegionPathValid(String regionPath) {
		// Null and empty paths are invalid.
		if (regionPath != null && regionPath.length() > 0) {
			// split drops trailing empty pieces, so a/b/ splits into a and b and is accepted,
			// while /a and a//b contain an empty piece and are rejected.
			String[] regions = regionPath.split("/");
			for (String region : regions) {
				if (region.length() == 0)
					return false;
			}
			return true;
		}
		else
			return false;
	}

}
