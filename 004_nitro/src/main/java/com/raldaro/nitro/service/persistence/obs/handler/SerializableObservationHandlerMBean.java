/*
 * Management interface exposing two ways to load a full stored value by table name and row id,
 * with or without the initializer.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

/**
 * A MBean for the SerializableObservationHandler.
 *
 */

public interface SerializableObservationHandlerMBean extends AbstractObservationHandlerMBean {
    DataObject loadRawValue(String typeName, String property, String tableName, String valueId);
    DataObject loadValue(TopologyProperty property, String tableName, String valueId);
}
