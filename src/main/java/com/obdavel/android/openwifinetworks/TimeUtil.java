/*
 * Holds millisecond duration constants and formats timestamps and time spans as short strings for
 * display.
 */
package com.obdavel.android.openwifinetworks;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
final class TimeUtil {

	final static long ONE_SECOND = 1000;
	final static long TWO_SECONDS = 2 * ONE_SECOND;
	final static long FIVE_SECONDS = 5 * ONE_SECOND;
	final static long TEN_SECONDS = 10 * ONE_SECOND;
	final static long THIRTY_SECONDS = 30 * ONE_SECOND;
	final static long TWO_HUNDRED_TEN_SECONDS = 210 * ONE_SECOND;
	final static long ONE_HUNDRED_FIFTY_SECONDS = 150 * ONE_SECOND;
	final static long ONE_MINUTE = 60 * ONE_SECOND;
	final static long TWO_MINUTES = 2 * ONE_MINUTE;
	final static long THREE_MINUTES = 3 * ONE_MINUTE;
	final static long NINETY_SECONDS = 90 * ONE_SECOND;
	final static long ONE_HOUR = 60 * ONE_MINUTE;
	private final static long ONE_DAY = 24 * ONE_HOUR;

	private TimeUtil() { }

	final static String formatDateTime(long date) {
		// Each call builds its own SimpleDateFormat, so calls never share formatter state.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
		return sdf.format(new Date(date));
	}

	/**
	 * Takes the absolute value, picks the largest unit the span reaches and truncates by integer
	 * division. For example, 999 ms gives an empty string, 90,000 ms gives 1m, -7,200,000 ms gives
	 * 2h, and 129,600,000 ms gives 1d.
	 */
	final static String formatSpan(long diffArg) {
		long diff = Math.abs(diffArg);
		String s;
		if(diff < ONE_SECOND) {
			s = "";
		} else if(diff >= ONE_SECOND && diff < ONE_MINUTE) {
			long sec = diff / ONE_SECOND;
			s = sec + "s";
		} else if(diff >= ONE_MINUTE && diff < ONE_HOUR) {
			long min = diff / ONE_MINUTE;
			s = min + "m";
		} else if(diff >= ONE_HOUR && diff < ONE_DAY) {
			long hr = diff / ONE_HOUR;
			s = hr + "h";
		} else {
			long dy = diff / ONE_DAY;
			s = dy + "d";
		}
		return s;
	}

    static String formatTime(long time) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(new Date(time));
    }

}
