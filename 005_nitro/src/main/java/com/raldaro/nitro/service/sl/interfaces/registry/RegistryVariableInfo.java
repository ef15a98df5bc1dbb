package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.DomainInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.TrackingInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

/**
 * Read-only view of a variable definition and the values it holds at each scope.
 */
public interface RegistryVariableInfo<T> extends EntityInfo, TrackingInfo, VersionInfo, DomainInfo, CartridgeInfo {

	String getComment();

	/**
	 * The class of the RegistryVariable generic type.
	 * 
	 * @deprecated Use getType() for enum type. There are only simple SQL update data
	 *             constraints on type and that needs to access the underlying classes for public consumption. However, for arrays, collections,
	 *             and complex objects in general, this is impractical; not to mention no convenient storage and retrieval of such
	 *             complex values anyway.
	 * @return
	 */
	@Deprecated
	Class<T> getValueClass();

	/**
	 * The class name of the RegistryVariable generic type.
	 * 
	 * @deprecated Use getType() for enum type. There are only simple SQL update data
	 *             constraints on type and that needs to access the underlying DB string name of the underlying classes for public consumption.
	 *             However, for arrays, collections, and complex objects in general, this is impractical; not to mention no convenient storage
	 *             and retrieval of such complex values anyway.
	 * @return
	 */
	@Deprecated
	String getValueClassName();
	
	/**
	 * Gets the RegistryVariable value type used in definition of the variable upon creation.  It is immutable.
	 * @return
	 */
	RegistryVariableType getType();

	/**
	 * Differs from getValueScopedByType: the argument here is a type name, there a type id.
	 */
	RegistryValueInfo<T> getValueForType(final String topologyType);

	RegistryValueInfo<T> getValueScopedByType(final String topologyTypeId);

	RegistryValueInfo<T> getValueScopedByObject(final String topologyObjectId);

	/**
	 * The value used when no type- or object-scoped value applies.
	 */
	RegistryValueInfo<T> getGlobalDefaultValueInfo();


}
