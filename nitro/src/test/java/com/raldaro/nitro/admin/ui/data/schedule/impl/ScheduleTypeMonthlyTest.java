package com.raldaro.nitro.admin.ui.data.schedule.impl;

import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.admin.ui.data.common.DateHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

/**
 * A monthly schedule of the schedule form answers whether it can still occur before its expiry.
 */
public class ScheduleTypeMonthlyTest {

	private static long time(int year, int month, int date) {
		return new GregorianCalendar(year, month, date).getTimeInMillis();
	}

	private static ScheduleTypeMonthly monthly(long start, long expiry) {
		ScheduleTypeMonthly monthly = new ScheduleTypeMonthly(Locale.ENGLISH);
		monthly.setStartDate(new DateHelper(new Date(start), Locale.ENGLISH));
		monthly.setEndDate(new DateHelper(new Date(expiry), Locale.ENGLISH));
		monthly.setEndOption(1);
		return monthly;
	}

	@Test
	public void theLastMondayOfAMonthWithFourMondaysIsBeforeTheExpiry() {
		// February 2021 has four Mondays; the last one is the 22nd.
		ScheduleTypeMonthly lastMonday = monthly(time(2021, Calendar.FEBRUARY, 1), time(2021, Calendar.FEBRUARY, 27));
		lastMonday.setByDate(0);
		lastMonday.setOccurrence(-1);
		lastMonday.setMonday(true);

		assertTrue(lastMonday.canScheduleOccurInFuture(time(2021, Calendar.FEBRUARY, 20)));
	}

	@Test(timeout = 10000)
	public void theThirtiethIsFoundAfterAStartInFebruary() {
		// From February 10 the first 30th of a month is March 30, before the expiry.
		ScheduleTypeMonthly thirtieth = monthly(time(2021, Calendar.FEBRUARY, 10), time(2021, Calendar.DECEMBER, 31));
		thirtieth.setByDate(1);
		thirtieth.setDayofmonth(30);

		assertTrue(thirtieth.canScheduleOccurInFuture(time(2021, Calendar.JANUARY, 1)));
	}
}
