package com.raldaro.nitro.service.sl.interfaces.persistence;

import java.util.Date;

/**
 * Holds information about a purge operation that may be scheduled for correct execution.
 *
 */
public interface ObservationPurgeOperation {

    /**
     * Get the OQL query that will be used to find all of the Topology Objects that will be matched against observations
     * that should be removed.
     *
     * @return The OQL query that will be used to find all of the Topology Objects that will be matched against
     *         observations that should be removed.
     */
    String getTopologyQuery();

    /**
     * Get the age, in seconds, of the observations which should be removed.
     *
     * @return The age, in seconds, of the observations which should be removed.
     */
    long getPurgeAge();

    /**
     * Get the username of the user who originally scheduled this operation.
     *
     * @return The username of the user who originally scheduled this operation.
     */
    String getCreatedByUser();

    /**
     * Get the actual timestamp that denotes when this object was first created.
     *
     * @return The actual timestamp that denotes when this object was first created.
     */
    Date getCreatedTimestamp();

}
