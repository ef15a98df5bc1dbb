package com.raldaro.nitro.service.sl.interfaces.registry;

import java.util.Date;

/**
 * Ordered set of schedule entries; order matters because insertCalendar takes a position and
 * lookup returns a single match.
 */
public interface PerformanceTimeTableInterface<T> {

	/**
	 * Returns an int, which callers can take as the position of the new entry.
	 */
	public int addCalendar(final String scheduleId, final T value);

	/**
	 * Places the entry at index, ahead of entries already at that position or after it.
	 */
	public int insertCalendar(final int index, final String scheduleId, final T value);

	/**
	 * Returns the value removed, or null when no entry had this scheduleId.
	 */
	public T removeCalendar(final String scheduleId);

	public Iterable<String> getSchedules();

	public T getScheduledValue(final String scheduleId);

	/**
	 * Will return the matching scheduled value for the given time or null if no schedule matches for the given time.
	 * 
	 * @param dateTime
	 *            The time to test the schedule ranges against
	 * @return The value for the scheduled range that matches dateTime or null
	 */
	public T lookup(final Date dateTime);

	public int size();

	public void clear();

}
