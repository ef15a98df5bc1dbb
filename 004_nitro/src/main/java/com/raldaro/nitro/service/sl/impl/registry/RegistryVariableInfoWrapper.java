/*
 * Gives a read-only RegistryVariableInfo view of a registry entity by passing each query to the
 * entity. Type names and object ids are first resolved to topology model objects through the
 * topology service. The value class is loaded once in the constructor, and a missing class fails
 * construction instead of being logged. Values come back as the entity's own RegistryValue
 * objects, passed through wrapValueInfo.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.RegistryValue;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableType;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;

public class RegistryVariableInfoWrapper implements RegistryVariableInfo {

  private static final LogCategory CAT = LogCategory.getInstance(RegistryVariableInfoWrapper.class);
  private RegistryVariable mVariable;
  private RegistryServiceBean mRegistryServiceBean;
  private Class mValueClass;
  
  public RegistryVariableInfoWrapper(RegistryServiceBean registryService, 
      RegistryVariable variable) throws RegistryServiceException {
    mRegistryServiceBean = registryService;
    mVariable = variable;
    try {
      // Unlike RegistryVariableBean, an unloadable class throws RegistryServiceException here, so
      // no wrapper exists with a null value class.
      mValueClass = Class.forName(mVariable.getValueClassName());
    } catch (ClassNotFoundException e) {
      throw new RegistryServiceException("Class " 
          + mVariable.getValueClassName() + " not found for Registry variable (" 
          + mVariable.getName() + ")", e);
    }
  }
  
  public String getComment() {
    return mVariable.getComment();
  }

  public Class getValueClass() {
    return mValueClass;
  }

  public String getValueClassName() {
    return mVariable.getValueClassName();
  }

  public RegistryValueInfo getValueForType(String typeName) {
    return wrapValueInfo(mVariable.getValueForType(typeName));
  }

  public RegistryValueInfo getValueScopedByType(String typeName) {
    // The name is resolved to a TopologyType first; the supertype search is left to the entity.
    TopologyType type = mRegistryServiceBean.getTopologyServiceMBean().getType(typeName);
    return wrapValueInfo(mVariable.getValueScopedByType(type));
  }
  
  public RegistryValueInfo getValueScopedByObject(String objectId) {
    // An unknown object is logged as ignored and null is returned, so callers get null both for a
    // missing object and for no matching value.
    try {
      TopologyObject obj = 
          mRegistryServiceBean.getTopologyServiceMBean().getObject(objectId);
      return wrapValueInfo(mVariable.getValueScopedByObject(obj));
    } catch (TopologyObjectNotFoundException e) {
      CAT.ignoreException("Topology object not found, ignoring the registry value", e);
      return null;
    }
  }
  
  /**
   * Returns the entity value unchanged, as a RegistryValue is used directly as a
   * RegistryValueInfo.
   */
  private RegistryValueInfo wrapValueInfo(RegistryValue value) {
    return value;
  }

  public String getCartridgeName() {
    return mVariable.getCartridgeName();
  }

  public String getCartridgeVersion() {
    return mVariable.getCartridgeVersion();
  }

  public String getId() {
    return mVariable.getId();
  }

  public String getName() {
    return mVariable.getName();
  }

  public String getVersionID() {
    return mVariable.getVersionID();
  }

  public RegistryValueInfo getGlobalDefaultValueInfo() {
    return wrapValueInfo(mVariable.getDefaultValue());
  }


  public RegistryVariableType getType() {
    // Uses the class loaded in the constructor, not the class name, to pick the variable type.
    return RegistryServiceBean.typeOf(mValueClass);
  }

  /**
   * The registry entity keeps no domain, so none is reported.
   */
  public String getDomainName() {
    return null;
  }

  public boolean isUserCreated() {
    return mVariable.getIsUserCreated();
  }
}
