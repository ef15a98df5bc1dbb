/*
 * A time-ranged value that also exposes an array of lookup path nodes.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public interface TimeRangedLookupPath<T> extends TimeRangedValue<T> {

	LookupPathNode<T>[] getPathNodes();
	

}
