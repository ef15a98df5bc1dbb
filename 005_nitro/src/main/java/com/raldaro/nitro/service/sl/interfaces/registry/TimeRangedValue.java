/*
 * A value paired with start and end Dates bounding its time range.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import java.util.Date;

public interface TimeRangedValue<T> {

	T getValue();

	Date getStart();

	Date getEnd();
}
