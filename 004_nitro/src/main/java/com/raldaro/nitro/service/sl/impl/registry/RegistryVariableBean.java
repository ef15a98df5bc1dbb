/*
 * Keeps an editable, in-memory copy of a registry variable and turns it back into a registry
 * entity. The entity-based constructor copies the entity's fields and wraps each object-scoped or
 * type-scoped value in a bean. The other constructor starts empty for a new variable that setters
 * then fill. getEntityObject goes the other way: it asks the registry factory for a fresh entity
 * and puts each held value and the global default into it. The lookup methods search the value
 * list by exact type, by walking a type's supertype chain, or by object id then the object's type
 * chain, falling back to the global default.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.RegistryValue;
import com.raldaro.nitro.service.registry.RegistryValueTypeException;
import com.raldaro.nitro.service.registry.RegistryVariable;
import com.raldaro.nitro.service.registry.TopologyObjectRegistryValue;
import com.raldaro.nitro.service.registry.TopologyTypeRegistryValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryCreateException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableType;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyTypeRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A class that wraps a RegistryVariable.
 * 
 * NOTE: This implementation is not synchronized; make sure that it is only 
 * used in a single thread.
 */
public class RegistryVariableBean implements RegistryVariableInterface {

  private static final LogCategory CAT = LogCategory.getInstance(RegistryVariableBean.class);
  
  private String mName;
  private String mComment;
  /**
   * Resolved from the entity's class name; stays null when that class cannot be loaded or when
   * built with the empty constructor.
   */
  private Class mClass;
  private String mCartridgeName;
  private String mCartridgeVersion;
  /**
   * Filled from the entity's created timestamp and returned by getLastChanged.
   */
  private Timestamp mLastModified;
  /**
   * Held apart from mRegistryValues; the scoped lookups return it only when no scoped value
   * matches.
   */
  private RegistryValueInterface mGlobalDefault;
  /**
   * Holds the scoped value beans; the global default is not kept here.
   */
  private List<RegistryValueInterface> mRegistryValues;
  private String mVersionID;

  private RegistryServiceBean mRegistryServiceBean;
  /**
   * The registry entity keeps no domain, so the name set here lives only in this bean.
   */
  private String mDomainName;
  /**
   * Only the entity-based constructor overwrites this, so a bean built empty reports itself as
   * user-created.
   */
  private boolean mIsUserCreated = true;

  /**
   * Constructs a new RegistryVariableBean object for an existing registry variable.
   * @param registryServiceBean the registry service bean that manages this new registry variable
   * @param registryVariable an entity object containing all necessary information about the
   *    new registry variable
   */
  public RegistryVariableBean(RegistryServiceBean registryServiceBean, 
      RegistryVariable registryVariable) {

    mRegistryServiceBean = registryServiceBean;
    
    mName = registryVariable.getName();
    mComment = registryVariable.getComment();
    mCartridgeName = registryVariable.getCartridgeName();
    mCartridgeVersion = registryVariable.getCartridgeVersion();
    mLastModified = registryVariable.getCreatedTimestamp();
    
    try {
      // On failure the error is logged and mClass stays null, so a later getEntityObject throws
      // RegistryCreateException for the missing value class.
      mClass = Class.forName(registryVariable.getValueClassName());
    } catch (ClassNotFoundException e) {
      CAT.errorUnexpected("Value class not found for registry variable " 
          + mName, e);
    }

    TopologyTypeRegistryValue globalDefault = registryVariable.getDefaultValue();
    if (globalDefault != null) {
      mGlobalDefault = new TopologyTypeRegistryValueBean(
          mRegistryServiceBean, globalDefault);
    } else {
      mGlobalDefault = null;
    }

    mRegistryValues = new ArrayList<RegistryValueInterface>();
    for (RegistryValue value : registryVariable.getRegistryValues()) {
      // Object-scoped values get their own bean; if TopologyObjectNotFoundException is thrown
      // while building one, the value is logged with its object id and dropped instead of failing
      // the whole variable.
      if (value instanceof TopologyObjectRegistryValue) {
        try
        {
          mRegistryValues.add(new TopologyObjectRegistryValueBean(
              mRegistryServiceBean, (TopologyObjectRegistryValue)value));
        }
        catch (TopologyObjectNotFoundException ex)
        {
          CAT.log("InvalidTopologyObjectRegValue", new String[] {
              ((TopologyObjectRegistryValue)value).getObjectUniqueId(), ex + ""});
        }
      } else if (value instanceof TopologyTypeRegistryValue) {
        // Compared by reference: the entity's default value is already held in mGlobalDefault, so
        // that same instance is skipped to keep it out of the list; an equal but distinct instance
        // would still be added.
        if (value != globalDefault) {
          mRegistryValues.add(new TopologyTypeRegistryValueBean(
              mRegistryServiceBean, (TopologyTypeRegistryValue)value));
        }
      }
    }
    mVersionID = registryVariable.getVersionID();    
    mIsUserCreated = registryVariable.getIsUserCreated();
  }

  /**
   * Constructs a new RegistryVariableBean object, initialized with an empty
   * registry variable.
   * @param registryServiceBean the registry service bean that manages this
   *    new registry variable
   */
  public RegistryVariableBean(RegistryServiceBean registryServiceBean) {

    // Every descriptive field stays null until set; getEntityObject needs at least setName and
    // setValueClass to have been called.
    mRegistryServiceBean = registryServiceBean;
    
    mName = null;
    mComment = null;
    mClass = null;
    mGlobalDefault = null;
    // Left null rather than empty; getEntityObject skips the value loop when it is null.
    mRegistryValues = null;
    mCartridgeName = null;
    mCartridgeVersion = null;
  }

  public TopologyObjectRegistryValueInterface
      createTopologyObjectRegistryValue(String objectId) {
    // The new bean takes this variable's name at call time but is not added to mRegistryValues;
    // the caller has to put it in the list.
    TopologyObjectRegistryValueBean value = new TopologyObjectRegistryValueBean(
        mRegistryServiceBean, objectId);
    value.setName(mName);
    return value;
  }

  public TopologyTypeRegistryValueInterface
      createTopologyTypeRegistryValue(String typeName) {
    TopologyTypeRegistryValueBean value = new TopologyTypeRegistryValueBean(
        mRegistryServiceBean, typeName);
    value.setName(mName);
    return value;
  }

  public RegistryValueInterface createRegistryValue() {
    // The protected constructor sets the type name to "TopologyObject", so the result is a
    // type-scoped value for that type.
    TopologyTypeRegistryValueBean value = new TopologyTypeRegistryValueBean(mRegistryServiceBean);
    value.setName(mName);
    return value;
  }

  public void setName(String name) throws RegistryServiceException {
    assert (name != null);
    mName = name;
  }

  public void setComment(String comment) {
    mComment = comment;
  }

  public void setValueClass(Class c) throws RegistryServiceException {
    assert (c != null);
    mClass = c;
  }

  public void setGlobalDefault(RegistryValueInterface rv) {
    mGlobalDefault = rv;
  }

  public List<RegistryValueInterface> getRegistryValues() {
    // Returns the live list, so a caller's changes alter this bean's values directly.
    return mRegistryValues;
  }

  public void setRegistryValues(List rv) {
    // Stored as given, without copying.
    mRegistryValues = rv;
  }

  public RegistryVariable getEntityObject() throws RegistryCreateException {
    // Both checks run before the factory is touched, so an incomplete bean creates no entity.
    if (mName == null) {
      throw new RegistryCreateException(
          "Name not specified for new registry variable");
    }
    if (mClass == null) {
      throw new RegistryCreateException(
          "Value class not specified for registry variable");
    }

    RegistryFactory factory = 
        mRegistryServiceBean.getRegistryServiceMBean().getRegistryFactory();
    RegistryVariable variable = factory.createRegistryVariable(mName, mClass.getName(), mComment);
    // Only the cartridge name is copied onto the new entity; cartridge version, timestamp, version
    // id and the user-created flag are not set here.
    variable.setCartridgeName(mCartridgeName);
    
    try {
      if (mRegistryValues != null) {
        // Each value bean builds its own entity; the scoped values go in first and the global
        // default last.
        for (RegistryValueInterface regValue : mRegistryValues) {
          variable.putValue(regValue.getEntityObject());
        }
      }
      
      if (mGlobalDefault != null) {
        variable.putValue(mGlobalDefault.getEntityObject());
      }
    } catch (RegistryValueTypeException e) {
      // A value whose type the entity rejects is rethrown as RegistryCreateException, naming the
      // variable.
      throw new RegistryCreateException(
          "Value class does not match that of registry variable " 
          + mName, e);
    }
    return variable;
  }

  public String getComment() {
    return mComment;
  }

  public Class getValueClass() {
    return mClass;
  }

  public String getValueClassName() {
    return mClass.getName();
  }

  public RegistryValueInterface getGlobalDefault() {
    return mGlobalDefault;
  }

  public RegistryValueInfo getValueForType(String typeName) {
    // Exact match only: the supertype chain is not searched and the global default is never
    // returned, and a null type name gives null.
    if (typeName != null) {
      for (RegistryValueInterface value : mRegistryValues) {
        if (value instanceof TopologyTypeRegistryValueInterface) {
          TopologyTypeRegistryValueInterface typeValue = 
              (TopologyTypeRegistryValueInterface)value;
          if (typeValue.getTopologyType().equals(typeName)) {
            return value;
          }
        }
      }
    }
    return null;
  }

  public RegistryValueInfo getValueScopedByType(String typeName) {
    TopologyType type = mRegistryServiceBean.getTopologyServiceMBean().getType(typeName);
    // Walks from the named type up through its supertypes. For example, if B's supertype is A and
    // a value exists only for A, B finds nothing, then A matches. If no type up to the root
    // matches, or the type lookup yields null, the global default is returned.
    while (type != null) {
      for (RegistryValueInterface value : mRegistryValues) {
        if (value instanceof TopologyTypeRegistryValueInterface) {
          TopologyTypeRegistryValueInterface typeValue = 
              (TopologyTypeRegistryValueInterface)value;
          if (typeValue.getTopologyType().equals(type.getName())) {
            return value;
          }
        }
      }
      type = (TopologyType)type.getSuperType();
    }
    return mGlobalDefault;
  }

  public RegistryValueInfo getValueScopedByObject(String objectId) {
    TopologyObject obj = mRegistryServiceBean.getTopologyServiceMBean().getObject(objectId);
    assert (obj != null);
    // A value set on the object itself wins over any type-scoped value.
    for (RegistryValueInterface value : mRegistryValues) {
      if (value instanceof TopologyObjectRegistryValueInterface) {
        TopologyObjectRegistryValueInterface objectValue = 
            (TopologyObjectRegistryValueInterface)value;
        if (objectValue.getObjectUniqueId().equals(objectId)) {
          return value;
        }
      }
    }

    // After that, the object's type and its supertypes are searched exactly as in
    // getValueScopedByType, ending at the global default.
    TopologyType type = obj.getTopologyType();
    while (type != null) {
      for (RegistryValueInterface value : mRegistryValues) {
        if (value instanceof TopologyTypeRegistryValueInterface) {
          TopologyTypeRegistryValueInterface typeValue = 
            (TopologyTypeRegistryValueInterface)value;
          if (typeValue.getTopologyType().equals(type.getName())) {
            return value;
          }
        }
      }
      type = (TopologyType)type.getSuperType();
    }
    return mGlobalDefault;
  }

  public String getId() {
    // A name "Timeout" gives the id "Reg_Timeout".
    return "Reg_" + mName;
  }
  
  public String getName() {
    return mName;
  }

  public String getCartridgeName() {
    return mCartridgeName;
  }

  public String getCartridgeVersion() {
    return mCartridgeVersion;
  }
  
  public RegistryValueInfo getGlobalDefaultValueInfo() {
    return getGlobalDefault();
  }

  public String getVersionID() {
    return mVersionID;
  }
  
  public Timestamp getLastChanged()
  {
    return mLastModified;
  }

  public RegistryVariableType getType() {
    // Maps the value class to a variable type through RegistryServiceBean.
    return RegistryServiceBean.typeOf(mClass);
  }

  public String getDomainName() {
    return mDomainName;
  }

  public void setDomainName(String name) {
    mDomainName = name;
  }

  public boolean isUserCreated() {
    return mIsUserCreated;
  }
}
