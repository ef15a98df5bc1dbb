/*
 * Computes a value through the registry for a topology object, at one instant or as date-ranged
 * pieces across a span.
 */
package com.raldaro.nitro.service.registry;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.List;

public interface IndirectValue {
  boolean isCompatible(RegistryService rs, Class valueType);

  Object evaluate(RegistryService rs, TopologyObject object, long time) throws RegistryException;

  List<DateRangedValue> evaluate(RegistryService rs, TopologyObject object, long start, long end) throws RegistryException;
}
