package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

/**
 * A time duration whose duration and unit can be changed.
 */
public interface ConfigurableTimeDuration extends TimeDuration {

    /**
     * The number of units, read with the unit set below.
     */
    void setDuration(int duration);

    /**
     * The unit that the duration count is measured in.
     */
    void setUnit(TimeUnit unit);

}
