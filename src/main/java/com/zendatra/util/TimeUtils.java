package com.zendatra.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Timestamps are stored as text in the local time zone, e.g. "2020-05-01 10:00:00".
 */
public class TimeUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Null or unreadable text gives null.
	 */
	public static Date getTime(final String time_) {
		if ( time_ == null ) return null;
		try {
			return new SimpleDateFormat(FORMAT, Locale.US).parse(time_);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getTime(final Date date_) {
		return date_ == null ? null : new SimpleDateFormat(FORMAT, Locale.US).format(date_);
	}

	/**
	 * True when the date lies more than the given days in the past. A null date counts as old.
	 */
	public static boolean isDaysOld(final Date date_, final int days_) {
		return isOlderThan(date_, TimeUnit.DAYS.toMillis(days_));
	}

	/**
	 * True when the date lies more than the given hours in the past. A null date counts as old.
	 */
	public static boolean isHoursOld(final Date date_, final int hours_) {
		return isOlderThan(date_, TimeUnit.HOURS.toMillis(hours_));
	}

	private static boolean isOlderThan(final Date date_, final long millis_) {
		return date_ == null || date_.getTime() < System.currentTimeMillis() - millis_;
	}

	/**
	 * Whole days from one date to the other, truncated.
	 */
	public static int getDaysDifference(final Date from_, final Date to_) {
		return (int) TimeUnit.MILLISECONDS.toDays(to_.getTime() - from_.getTime());
	}
}
