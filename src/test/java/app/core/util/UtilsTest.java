/*
 * Checks two helpers under Robolectric. contrastColor returns white for dark colours and
 * ColorUtils.DARK_GREY for light ones, and isSameDay compares calendar dates while ignoring the
 * time of day.
 */
package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void contrastColorIsWhiteOnDarkAndGreyOnLight() {
		// #3F51B5 and black count as dark, while white and #FFEB3B count as light.
		assertEquals(Color.WHITE, ColorUtils.contrastColor("#3F51B5"));
		assertEquals(Color.WHITE, ColorUtils.contrastColor("#000000"));
		assertEquals(ColorUtils.DARK_GREY, ColorUtils.contrastColor("#FFFFFF"));
		assertEquals(ColorUtils.DARK_GREY, ColorUtils.contrastColor("#FFEB3B"));
	}

	@Test
	public void sameDayComparesTheCalendarDayNotTheHours() {
		Calendar morning = new GregorianCalendar(2026, Calendar.MARCH, 3, 0, 5);
		Calendar night = new GregorianCalendar(2026, Calendar.MARCH, 3, 23, 55);
		Calendar nextMorning = new GregorianCalendar(2026, Calendar.MARCH, 4, 0, 1);
		Calendar yearBefore = new GregorianCalendar(2025, Calendar.MARCH, 3, 0, 5);
		assertTrue(DateUtils.isSameDay(morning.getTime(), night.getTime()));
		// 23:55 and 00:01 the next day are six minutes apart but on different days. The same day
		// and month a year earlier also fails, so the year is compared too.
		assertFalse(DateUtils.isSameDay(night.getTime(), nextMorning.getTime()));
		assertFalse(DateUtils.isSameDay(morning.getTime(), yearBefore.getTime()));
	}
}
