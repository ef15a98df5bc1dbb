package com.raldaro.nitro.extension.data;

import com.raldaro.nitro.model.canonical.ObservedValue;

import java.util.List;

/**
 * This is the calculator that will combine multiple input values into a single aggregated output
 * value.
 */
public interface AggregationProcessor
{
    /**
     * Set inclusive start time for the range over which to aggregate data. Values are to be excluded
     * prior to this start time. Default is Long.MIN_VALUE.
     * 
     * @param start - Set inclusive start time for the range over which to aggregate data.
     * @return this
     */
    AggregationProcessor setStartTime(long start);

    /**
     * Set exclusive end time for the range over which to aggregate data. Values are to be excluded
     * after to this end time. Default is Long.MAX_VALUE.
     * 
     * @param end - Set exclusive end time for the range over which to aggregate data. Values are to be excluded
     * after to this end time.
     * @return this
     */
    AggregationProcessor setEndTime(long end);

    /**
     * Indicate if a single point in time value is required or whether values over a range will
     * suffice.
     * 
     * @param required - Indicate if a single point in time value is required or whether values over a range will
     * suffice.
     * @return this
     */
    AggregationProcessor setSingleValueRequired(boolean required);

    /**
     * Add a value to aggregate.
     * 
     * @param value - the ObservedValue to be added to the aggregate
     * @return this
     */
    AggregationProcessor includeValue(ObservedValue value);

    /**
     * Get latest aggregate values based on values added so far. NOTE: this may be an expensive
     * operation if the result is not cached and it may or may not reflect values added after last
     * invocation of this method, depending on the intended extended implementation.
     * 
     * @return latest aggregate values.
     */
    List<ObservedValue> getAggregateValues();

    /**
     * Get latest aggregate value based on values added so far. NOTE: this may be an expensive
     * operation if the result is not cached and it may or may not reflect values added after last
     * invocation of this method, depending on the intended extended implementation.
     * 
     * @return latest aggregate value. May be null in the case where no values received.
     */
    ObservedValue getAggregateValue();

    /**
     * Remove all known values used for calculation of the aggregate. If you want to re-use an
     * aggregation processor, then it must be reset prior to re-use. This method should not throw an
     * exception.
     * 
     * @return this
     */
    AggregationProcessor reset();
}
