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
}
