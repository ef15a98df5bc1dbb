package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import java.sql.Timestamp;
import java.util.Set;

/**
 * Defines a lifecycle configuration as the top-level set of periods which determine the breakdown of data over time.
 *
 *
 */
public interface Lifecycle extends LifecycleView {

    /**
     * Set the new name of this.
     *
     * @param name The new name of this.
     */
    void setName(String name);

    /**
     * @return true if this lifecycle is publicly assignable, and false if it is private.  A public lifecycle is one
     * that shows up in the normal list of lifecycles for the duration dropdowns when assigning.
     */
    boolean isPublic();

    /**
     * Set whether or not this lifecycle is allowed to be assigned to retention policies.
     *
     * @param isPublic true if this lifecycle is publicly assignable, and false if it is private.  A public lifecycle is one
     *                 that shows up in the normal list of lifecycles for the duration dropdowns when assigning.
     */
    void setPublic(boolean isPublic);

    /**
     * Return the set of periods that make up this lifecycle configuration.
     *
     * @return the Set of periods that make up this lifecycle configuration.
     */
    Set<LifecyclePeriod> getPeriods();

    /**
     * Set the periods that make up this lifecycle configuration.
     *
     * @param periods The new Set of periods for this lifecycle configuration.
     */
    void setPeriods(Set<LifecyclePeriod> periods);

    /**
     * Adds the given new lifecycle period to this lifecycle.
     *
     * @param period The new lifecycle period which is to be added.
     */
    void addPeriod(LifecyclePeriod period);

    /**
     * @return the date that the lifecycle was last changed.
     */
    Timestamp getLastChanged();

}
