package com.raldaro.nitro.service.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * A monthly whole-day schedule in week mode picks the Nth given weekday of each month.
 */
public class MonthlyRecurrenceWholeDayScheduleTest {

	private static long day(int year, int month, int date) {
		return new GregorianCalendar(year, month, date).getTimeInMillis();
	}

	private static MonthlyRecurrenceWholeDaySchedule mondays(int weekOfMonth) {
		return new MonthlyRecurrenceWholeDaySchedule(new Date(day(2021, Calendar.JANUARY, 1)), null, 0, weekOfMonth,
				new int[] { Calendar.MONDAY }, 1, null);
	}

	@Test
	public void firstAndLastMondayOfTheMonth() {
		// June 2021 starts on a Tuesday, so its first Monday is the 7th.
		assertEquals(day(2021, Calendar.JUNE, 7), mondays(1).getNextIncludedTime(day(2021, Calendar.MAY, 20)));
		// February 2021 ends on a Sunday, so its last Monday is the 22nd.
		assertEquals(day(2021, Calendar.FEBRUARY, 22), mondays(-1).getNextIncludedTime(day(2021, Calendar.FEBRUARY, 1)));
	}
}
