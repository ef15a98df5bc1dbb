/*
 * Read-only access to one node's registry value info, its performance calendar info and a scoped
 * target.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public interface LookupPathNode<T> {

	RegistryValueInfo<T> getRegistryValue();

	PerformanceCalendarInfo<T> getPerformanceCalender();
	
	/**
	 * S is chosen by the caller, so a mismatched assignment fails at runtime with a
	 * ClassCastException.
	 */
	public <S> S getScopedTarget();

}
