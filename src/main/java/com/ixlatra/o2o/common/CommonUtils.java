package com.ixlatra.o2o.common;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for JSON fields, URL coding, pixel sizes, time formats and a fade-in.
 */
public class CommonUtils {

	/**
	 * Throws JSONException when the field is missing, so a parser stops there.
	 */
	public static String getJSONString(JSONObject json, String name) throws JSONException {
		return json.getString(name);
	}

	/**
	 * Reads a time given as epoch milliseconds.
	 */
	public static Calendar getJSONUTCTime(JSONObject json, String name) throws JSONException {
		// The calendar uses the device's default time zone and locale.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(json.getLong(name));
		return calendar;
	}

	public static String URLEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported in Java, so in practice this branch is not reached.
			return s;
		}
	}

	/**
	 * Text that is not URL-encoded (a lone '%', for one) comes back unchanged.
	 */
	public static String URLDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; e.g. 10 dp at density 1.5 gives 15, and 1 dp
		// gives 2.
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * Hours and minutes of a time span, e.g. 3900000 ms gives "01:05".
	 */
	public static String formatTimeIntervalOfDay(long millis) {
		// Seconds are dropped, not rounded; a span of 100 hours or more prints more than two hour
		// digits.
		long minutes = millis / (60 * 1000);
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * Fades the view in.
	 */
	public static void setAlphaAnimation(View view) {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/**
	 * Formats epoch milliseconds in the local time zone.
	 */
	public static String utcMillisecondFormat(long millis, String pattern) {
		// SimpleDateFormat is not thread-safe, so each call builds its own.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		return format.format(new Date(millis));
	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Calendar stringToCalendar(String s, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		try {
			Calendar calendar = Calendar.getInstance();
			// parse reads from the start and ignores trailing text, so only a prefix that fails to
			// match returns null.
			calendar.setTime(format.parse(s));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}
}
