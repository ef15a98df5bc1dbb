/*
 * Loads topology types for a service as of a snapshot time, and saves types named by a base type
 * to a file.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyType;

import java.sql.Timestamp;
import java.util.Collection;

public abstract interface TopologyLoader
{
  public abstract Collection<TopologyType> loadTypes(TopologyServiceMBean service, Timestamp snapshotTime);

  public abstract void saveTypes(String baseTypeName, String filename)
    throws Exception;
}
