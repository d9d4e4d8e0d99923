/*
 * Tells whether a millisecond time falls on today or yesterday by comparing year and day of year
 * in the default Calendar.
 */
package com.garbenor.utils;

import java.util.Calendar;

/**
 * Calendar-day checks in the local time zone.
 */
public class DateUtils {

	public static boolean isToday(long timeMillis){
		return isSameDay(timeMillis, Calendar.getInstance());
	}

	public static boolean isYestoday(long timeMillis){
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add carries into the month and year, so on the first of a month, yesterday is
		// the last day of the month before.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return isSameDay(timeMillis, yesterday);
	}

	private static boolean isSameDay(long timeMillis,Calendar day){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}
}
