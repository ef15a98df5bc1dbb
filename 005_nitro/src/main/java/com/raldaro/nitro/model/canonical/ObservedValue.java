package com.raldaro.nitro.model.canonical;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Canonical representation of an observed value.
 */
@SuppressWarnings("serial")
public interface ObservedValue extends Serializable
{
	/**
	 * Type name and property names of ObservedValue; lookups by name depend on these exact
	 * strings.
	 */
	static final String TYPE_NAME = "ObservedValue";

	static final String PROP_UNIQUE_ID = "uniqueId";
	static final String PROP_START_TIME = "startTime";
	static final String PROP_END_TIME = "endTime";
	static final String PROP_SAMPLED_PERIOD = "sampledPeriod";
	static final String PROP_VALUE = "value";
    /**
     * Marks a missing or invalid period start or end. Long.MIN_VALUE can never be a real
     * epoch-millisecond time, so it is safe to compare against, but arithmetic on it overflows;
     * check for it before subtracting timestamps.
     */
    static final long NULL_TIMESTAMP = Long.MIN_VALUE;

	/**
	 * Retrieves the value representing the beginning of the time range during 
	 * which the observation values occurred, for example, for a traffic rate 
	 * property, these correspond to the time period over which the traffic rate 
	 * was calculated.
	 * 
	 * @return the starting time of the sample to seconds of precision. Typically
	 *         used in conjunction with its paired value (endTime) to establish
	 *         when in time this observation value was observed.
	 *         <ul>
	 *         <li>For non-scalar values, these time stamps are ignored.</li>
	 *         <li> If the time stamps are equal, the consumer will treat the
	 *         value as a point in time for scaling.</li>
	 *         <li> If a value is set and cannot be converted to a
	 *         <code>Long</code> type, the consumer should throw the exception.</li>
	 *         <li> NULL_TIMESTAMP will be used to represent the invalid value.</li>
	 *         </ul>
	 */
	long getPeriodStart();

	/**
	 * @param startTime assigns a <code>{@link Long}</code> value to represent
	 *            the starting time of the sample value.
	 */
	void setPeriodStart(long startTime);

	/**
	 * Retrieves the value representing the end of the time range during 
	 * which the observation values occurred, for example, for a traffic rate 
	 * property, these correspond to the time period over which the traffic rate 
	 * was calculated.
	 * 
	 * @return <code>{@link Long}</code> value (in milliseconds since the epoch
	 *         {@link System#currentTimeMillis()}) which
	 *         defines the end of the time range during which the observations
	 *         were gathered.
	 * @see #getStartTime()
	 * @see #getPeriodStart()
	 */
	long getPeriodEnd();

	/**
	 * Assigns the end of the time range during
	 * which the observations values were gathered.
	 * 
	 * @param endTime <code>{@link Long}</code> value for the endTime.
	 */
	void setPeriodEnd(long endTime);

    /**
	 * Retrieves the value representing the beginning of the time range during 
	 * which the observation values occurred, for example, for a traffic rate 
	 * property, these correspond to the time period over which the traffic rate 
	 * was calculated.
	 * 
	 * @return the starting time from observation. 
	 */
	Timestamp getStartTime();

	/**
	 * @param startTime assigns a <code>{@link Timestamp}</code> value to represent
	 *            the starting time of the sample value.
	 */
	void setStartTime(Timestamp startTime);

	/**
	 * Retrieves the value representing the end of the time range during 
	 * which the observation values occurred, for example, for a traffic rate 
	 * property, these correspond to the time period over which the traffic rate 
	 * was calculated.
	 * 
	 * @return <code>{@link Timestamp}</code> value which
	 *         defines the end of the time range during which the observations
	 *         were gathered.
	 * @see #getStartTime()
	 * @see #getPeriodStart()
	 */
	Timestamp getEndTime();

	/**
	 * Assigns the end of the time range during
	 * which the observations values were gathered.
	 * 
	 * @param endTime <code>{@link Timestamp}</code> value for the endTime.
	 */
	void setEndTime(Timestamp endTime);

    /**
     * Retrieves the value representing the requested polling interval value for this observation.
     *
     * @return {@link Long} value representing the polling interval.
     */
    long getSampledPeriod();

    /**
     * Assigns the requested time interval value at which the observation was polled.
     *
     * @param sampledPeriod {@link Long} value representing the polling interval.
     */
    void setSampledPeriod(long sampledPeriod);

	/**
	 * Retrieves the value associated with the
	 * observation.
	 * 
	 * @return an <code>{@link Object}</code> representing the value.
	 */
	Object getValue();

	/**
	 * Assigns a value for the observation.
	 * 
	 * @param value an <code>{@link Object}</code> containing a value.
	 *            <p>
	 *            The instance class may have a type compatible with the
	 *            corresponding TopologyType, or may itself be a type compatible
	 *            with the topology, or a nested (Value) object supporting all 
	 *            of the default properties concluding with a single valued property 
	 *            representing the observation value.
	 *            </p>
	 */
	void setValue(Object value);
}
