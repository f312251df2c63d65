package com.cts.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetworkUtils {

	/**
	 * Only connectivity is checked; a connected network may still fail to reach the server.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The stored "yyyy-MM-dd" check-in date is before today; an empty or unparsable date is not.
	 */
	public static boolean isPastDate(String date) {
		// A new format on each call, since SimpleDateFormat is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Today is formatted and parsed back to drop the time of day, so a date equal to today
			// is not past; text after the date is ignored by parse.
			return format.parse(date).compareTo(format.parse(format.format(new Date()))) < 0;
		} catch (ParseException e) {
			return false;
		}
	}
}
