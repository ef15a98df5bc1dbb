package com.raldaro.nitro.service.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * An occurrence schedule picks the Nth (or, counted from the end, the last) Monday of each month.
 */
public class CalendarFieldOccurrenceScheduleTest {

	private static long day(int year, int month, int date) {
		return new GregorianCalendar(year, month, date).getTimeInMillis();
	}

	private static CalendarFieldOccurrenceSchedule mondays(int occurrence) {
		return new CalendarFieldOccurrenceSchedule(new CalendarFieldValuesSchedule(Calendar.DAY_OF_WEEK, Calendar.MONDAY),
				Calendar.DAY_OF_MONTH, occurrence);
	}

	@Test
	public void searchesFindTheOccurrenceOfTheNeighbouringMonth() {
		// The first Monday of June 2021 is the 7th, the first Monday after May 20.
		assertEquals(day(2021, Calendar.JUNE, 7), mondays(1).getNextIncludedTime(day(2021, Calendar.MAY, 20)));
		// The last Monday of May 2021 is the 31st, the last one before June 20.
		assertEquals(day(2021, Calendar.JUNE, 1) - 1, mondays(-1).getPreviousIncludedTime(day(2021, Calendar.JUNE, 20)));
	}
}
