package com.raldaro.nitro.service.persistence.action;

/**
 * MBean interface of the actions that roll up and purge the data of a persistence policy by the
 * periods of its lifecycle.
 */
public interface RollupDataActionMBean extends PersistenceActionMBean
{
}
