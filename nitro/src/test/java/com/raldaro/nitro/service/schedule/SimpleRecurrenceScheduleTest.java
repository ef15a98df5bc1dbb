package com.raldaro.nitro.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A recurrence schedule answers whether a time falls in one of its occurrences: here a 100 ms
 * occurrence starting at 1000 and recurring every 1000 ms.
 */
public class SimpleRecurrenceScheduleTest {

	private static final long START = 1000L;
	private static final long DURATION = 100L;
	private static final long INTERVAL = 1000L;

	@Test
	public void timeInsideAndOutsideAnOccurrence() {
		SimpleRecurrenceSchedule schedule = new SimpleRecurrenceSchedule(START, DURATION, INTERVAL);

		assertTrue(schedule.isIncluded(START));
		assertTrue("inside the third occurrence", schedule.isIncluded(3050L));
		assertFalse("between two occurrences", schedule.isIncluded(3500L));
		assertFalse("just after an occurrence", schedule.isIncluded(3100L));
		assertFalse("before the start", schedule.isIncluded(500L));
		assertEquals("next occurrence", 4000L, schedule.getNextIncludedTime(3500L));
	}

	@Test
	public void expiryAndRecurrenceLimitEndTheSchedule() {
		SimpleRecurrenceSchedule expiring = new SimpleRecurrenceSchedule(START, DURATION, INTERVAL, 2500L);
		assertTrue(expiring.isIncluded(2050L));
		assertFalse("after the expiry", expiring.isIncluded(3050L));

		SimpleRecurrenceSchedule limited = new SimpleRecurrenceSchedule(START, DURATION, INTERVAL, 1);
		assertTrue("the one allowed recurrence", limited.isIncluded(2050L));
		assertFalse("past the recurrence limit", limited.isIncluded(3050L));
	}

	@Test
	public void singleOccurrenceEndsAfterItsDuration() {
		SimpleRecurrenceSchedule single = new SimpleRecurrenceSchedule(START, DURATION);

		assertEquals(START + DURATION, single.getNextExcludedTime(START + 50L));
	}
}
