/*
 * Defines no methods, so only its type identity is usable.
 */
package com.raldaro.nitro.service.sl.interfaces.action.parameter;

public interface TopologyObjectID {
}
