package com.raldaro.nitro.service.sl.interfaces.model;

/**
 * Describes the various types of PropertyFormula objects that can be used to set a TopologyProperty.  Different
 * subinterface types are available for determining the value by either using a constant value, a per-object value, or
 * the cross product of two value sets.
 *
 */
public interface PropertyFormula {
}
