package com.raldaro.nitro.service.schedule;

import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

/**
 * A trigger fires when its schedule enters (or leaves) an included period, within its start and
 * end time.
 */
public class ScheduleTriggerTest {

	// A time far enough ahead that the schedules below have not started yet.
	private static final long START = 4102444800000L;

	@Test
	public void noFireTimeAfterTheEndTime() {
		// Occurrences of 100 ms start every second from START; the end time lies between two of them.
		ScheduleTrigger trigger = new ScheduleTrigger("t", "g", new SimpleRecurrenceSchedule(START, 100L, 1000L));
		trigger.setEndTime(new Date(START + 1500L));

		assertNull(trigger.getFireTimeAfter(new Date(START + 1000L)));
	}

	@Test
	public void noFireTimeAfterAStartTimePastTheLastTransition() {
		ScheduleTrigger trigger = new ScheduleTrigger("t", "g", new TimePeriodSchedule(START, START + 1000L));
		trigger.setStartTime(new Date(START + 5000L));

		assertNull(trigger.getFireTimeAfter(new Date(START - 5000L)));
	}

	@Test
	public void noFinalFireTimeForAScheduleThatNeverLeavesItsIncludedPeriod() {
		ScheduleTrigger trigger = new ScheduleTrigger("t", "g", new AllInclusiveSchedule(),
				ScheduleTrigger.TriggerTiming.TRIGGER_EXIT);
		trigger.setEndTime(new Date(START));

		assertNull(trigger.getFinalFireTime());
	}
}
