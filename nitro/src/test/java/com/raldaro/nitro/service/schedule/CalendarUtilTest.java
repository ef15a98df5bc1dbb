package com.raldaro.nitro.service.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/**
 * Start and end of a week period follow the first day of the week of the default locale.
 */
public class CalendarUtilTest {

	@Test
	public void weekOfALocaleWhoseWeekStartsOnMonday() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		try {
			long wednesday = new GregorianCalendar(2021, Calendar.JUNE, 9, 12, 0).getTimeInMillis();
			long monday = new GregorianCalendar(2021, Calendar.JUNE, 7).getTimeInMillis();
			long nextMonday = new GregorianCalendar(2021, Calendar.JUNE, 14).getTimeInMillis();

			assertEquals(monday, CalendarUtil.getStartOfPeriod(Calendar.WEEK_OF_MONTH, wednesday));
			assertEquals(nextMonday - 1, CalendarUtil.getEndOfPeriod(Calendar.WEEK_OF_MONTH, wednesday));
			assertEquals(1, CalendarUtil.diffInWeeks(nextMonday, wednesday));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
