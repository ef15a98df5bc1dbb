package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.sl.interfaces.DomainAware;

import java.sql.Timestamp;
import java.util.List;

/**
 * Editable variable definition; edits are confined to this instance until it is saved.
 */
public interface RegistryVariableInterface<T> extends RegistryVariableInfo<T>, DomainAware {

	/**
	 * Each target should get at most one value; create one only when getValueScopedByObject
	 * returns none.
	 */
	TopologyObjectRegistryValueInterface<T> createTopologyObjectRegistryValue(final String targetId);

	TopologyTypeRegistryValueInterface<T> createTopologyTypeRegistryValue(final String softwareSignatureId);

	/**
	 * Creates a default or "global" value that cannot refer to scope or topology objects, but contributes the
	 * largest set of potential responses possible from a lookup.
	 * @return
	 */
	RegistryValueInterface<T> createRegistryValue();
	
	/**
	 * Sets the name, reserved for new persistent instances of the variable.
	 * @param name
	 * @deprecated Reserved only when creating the variable instance for the first time.. Otherwise, throws an exception. 
	 */
	@Deprecated
	void setName(String name) throws RegistryServiceException;

	void setComment(String text);

	/**
	 * Sets the value class for generic type T.  It is only possible to set the type on first instance creation and then throws an exception 
	 * afterwards. IllegalArgument for other types than known by {@link RegistryVariableType}.
	 * @param valueType
	 */
	void setValueClass(Class<T> valueType) throws RegistryServiceException;

	void setGlobalDefault(RegistryValueInterface<T> value);

	List<RegistryValueInterface<T>> getRegistryValues();

	/**
	 * Replaces the whole list, so any value left out of it is dropped when the variable is saved.
	 */
	void setRegistryValues(List<RegistryValueInterface<T>> values);

	/**
	 * Raw plumbing data access method for Platform Persistence Service.
	 * @deprecated
	 * @return
	 */
	@Deprecated
	RegistryVariable getEntityObject() throws RegistryCreateException;

	RegistryValueInterface<T> getGlobalDefault();

	/**
	 * Time of the last saved change, which readers can use to tell whether their copy is out of
	 * date.
	 */
	Timestamp getLastChanged();


}
