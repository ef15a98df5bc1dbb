package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * An abstract representation of what happens to observation data over its age.  This age determines the granularity
 * values and the period length used when aggregating and/or purging.  Once a period's age is reached, the observation
 * data previously in the period is gathered up and moved to the next period based on the next one's age.  Some
 * assumptions are made about the contents of the lifecycle, including simply that all of the periods are sorted by
 * age and that they all apply to a similar set of metrics.  Another assumption is that the schedule job that is
 * responsible for rolling up and purging the data will actually wake up at least as often as the smallest of the
 * periods, which is most likely going to be either the 5minute or 15minute period.  Realistically all periods should
 * have lifecycles that are multiples of this, or else the wake-up period will have to be modified.
 * <p/>
 * A LifecyclePeriod is just that, a period of time.  However, the period of time that a data sample exists in a
 * particular period is not always constant.  The beginning of that period can be represented by the last time the
 * schedulable wrote its observation data, thus the end of the period is represented by the next such event.  But
 * if some kind of issue prevented that event from happening at the correct time due to some system failure, or worse
 * yet if the period is being used for a completely different concept, like modeling periodic shift-related data, then
 * some more precise event needs to be defined which will define a more exact period in time which will be used to
 * transform the data into the next larger period.  This definition is sometimes represented by a rectangular cron job,
 * which has limitations, but provides a standard that the system (and user) should easily understand.
 *
 */
public interface LifecyclePeriod {

    /**
     * Long.MAX_VALUE marks a purge period; since no age can be larger, it always sorts after every
     * other period.
     */
    public static final long PURGE = Long.MAX_VALUE; // Used in setAge or getAge of lifecycle period to mark lifecycle as having the maximum age which can be used for deleting old data.
    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms, with long literals; note that this is milliseconds while
     * getAge and getGranularity are in seconds.
     */
    public static final long DAY_LENGTH = 24L * 60L * 60L * 1000L; // In milliseconds

    /**
     * @return the unique URI of this period.
     */
    public String getID();

    /**
     * @return the age, in seconds, of observation data that will be applied to the next period.
     */
    public long getAge();

    /**
     * Sets the age of this period, which will affect all periods before it.
     *
     * @param age The new age of this period.
     */
    public void setAge(long age);

    /**
     * The granularity for this period is the amount of time that should elapse between the creation of each observation
     * data or samples.
     *
     * @return the granularity value for this period, in seconds.
     */
    public long getGranularity();

    /**
     * Set the new granularity for this period.
     *
     * @param granularity The new granularity, in seconds, for this period.
     */
    public void setGranularity(long granularity);

    /**
     * @return the lifecycle to which this is a part.
     */
    public Lifecycle getLifecycle();

    /**
     * Set the parent lifecycle of this period.
     *
     * @param cfg The parent lifecycle of this period.
     */
    public void setLifecycle(Lifecycle cfg);
}
