/*
 * Saves, deletes and validates per-object registry values held by admin data objects. It uses the
 * registry service fetched from the service locator at construction and the topology service from
 * getTopologyService. Each data object either carries an existing registry value as its instance
 * object or supplies "name" and "objectId" fields from which a value is looked up or created.
 * saveData runs validateData first, then stores the "value" field as the registry value's default;
 * deleteData removes each resolved value. Registry failures surface as SaveException.
 */
package com.raldaro.nitro.wcf.type.policyconfig;

import com.raldaro.nitro.extension.ExtensionException;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.wcf.data.wcfdo.DataObject;

import java.util.Set;

import javax.management.MalformedObjectNameException;

import org.springframework.transaction.annotation.Transactional;

public class RegistryConfigSaver extends AdminObjectSaver {

	/**
	 * Fetched once in the constructor and used by all three operations.
	 */
	private RegistryServiceInterface mRegistryService = null;
	
	private static RegistryConfigSaver sInstance = null;
	
	/**
	 * Keeps one shared saver, created on the first call.
	 */
	public static AdminObjectSaver getInstance() throws MalformedObjectNameException, ExtensionException {
		
		if (sInstance == null) {
			sInstance = new RegistryConfigSaver();
		}
		
		return sInstance;
	}
	
	public RegistryConfigSaver() {
		super();
		
		mRegistryService = ServiceLocatorFactory
		.getLocator().getRegistryService();
		
	}

	@Override
	@Transactional
	public void deleteData(Set<AdminDataObjectInterface> deletingObjects)
			throws SaveException, LicensingException, InvalidValueException {
		try {
		// Objects are handled in order; an exception on one stops the loop and leaves later
		// objects untouched.
		for(AdminDataObjectInterface obj : deletingObjects) {
			Object iObj = obj.getInstanceObject();
			TopologyObjectRegistryValueInterface value = null;

			// Without an instance object, the value is looked up from the name and objectId
			// fields.
			if (iObj == null) {
				String variableName = (String) obj.get("name", null);
				String objectId = (String) obj.get("objectId", null);
				TopologyObject object = getTopologyService().getObject(objectId);
				value = mRegistryService.getRegistryValue(variableName, object);
			} else {
				if (!(iObj instanceof TopologyObjectRegistryValueInterface)) {
					throw new InvalidValueException("Cannot delete object that is not a rule config");
				} else {
					value = (TopologyObjectRegistryValueInterface) iObj;
				}
			}
			
			// A null lookup result is skipped, so deleting a value that does not exist is not an
			// error.
			if (value != null) {
				mRegistryService.deleteRegistryValue(value);
			}

		}
		} catch (RegistryServiceException e) {
			throw new SaveException(e);
		}
		
	}

	@Override
	@Transactional
	public DataObject saveData(TemporaryEditableAdminDataObject editedObject) throws InvalidValueException,
			SaveException, LicensingException {
		
		// Validation exceptions of any other type are wrapped so callers see only
		// InvalidValueException. A false result stops the save.
		try {
			if (!validateData(editedObject)) {
				throw new InvalidValueException("Value does not match the variable's value class");
			}
		} catch (InvalidValueException ive) {
			throw ive;
		} catch (Exception e) {
			throw new InvalidValueException(e);
		}
		
		Object iObj = editedObject.getInstanceObject();
		TopologyObjectRegistryValueInterface value = null;
		
		// An existing value is updated; otherwise a new one is created for the named variable and
		// object.
		if (iObj == null) {
			
			String variableName = (String) editedObject.get("name", null);
			String objectId = (String) editedObject.get("objectId", null);
			
			try {
				TopologyObject object = getTopologyService().getObject(objectId);
				value = mRegistryService.createRegistryValue(variableName, object, null);
			} catch (RegistryNotFoundException e) {
				throw new SaveException(e);
			}
		} else {
			// The cast is unchecked, so an instance object of another type throws
			// ClassCastException.
			value = (TopologyObjectRegistryValueInterface) iObj;
		}
		
		try {
			// The value field becomes the registry value's default, and null is passed through as
			// is.
			Object defaultValue = editedObject.get("value", null);
			value.setDefaultValue(defaultValue);
			mRegistryService.saveRegistryValue(value);
		} catch (RegistryServiceException e) {
			throw new SaveException(e);
		}
		
		// Returns the same edited object, not a reloaded one.
		return editedObject;
	}

	@Override
	public boolean validateData(TemporaryEditableAdminDataObject validatingObject)
			throws Exception {

		String variableName = (String) validatingObject.get("name", null);
		String objectId = (String) validatingObject.get("objectId", null);
		Object defaultValue = validatingObject.get("value", null);
		
		RegistryVariableInterface<?> var = mRegistryService.getRegistryVariable(variableName);
		// look up the object; the result itself is not needed
		getTopologyService().getObject(objectId);
		
		Class<?> valueClass = var.getValueClass();
		
		// Null always passes. Otherwise the value must be an instance of the variable's value
		// class, so 5 passes for Integer but "5" does not.
		if (defaultValue != null && !valueClass.isInstance(defaultValue)) {
			return false;
		} else {
			return true;
		}
	}

}
