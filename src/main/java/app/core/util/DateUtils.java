package app.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {
	private DateUtils() {
	}

	/**
	 * Whether both dates fall on the same day here.
	 */
	public static boolean isSameDay(Date a, Date b) {
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The time of day, in the user's format.
	 */
	public static String formatTime(Context context, Date date, TimeZone zone) {
		return format(DateFormat.getTimeFormat(context), date, zone);
	}

	/**
	 * The date, in the user's format.
	 */
	public static String formatDate(Context context, Date date, TimeZone zone) {
		return format(DateFormat.getDateFormat(context), date, zone);
	}

	private static String format(java.text.DateFormat format, Date date, TimeZone zone) {
		format.setTimeZone(zone);
		return format.format(date);
	}
}
