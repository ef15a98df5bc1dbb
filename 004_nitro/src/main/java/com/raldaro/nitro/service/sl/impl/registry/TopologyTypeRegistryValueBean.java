/*
 * Represents a registry value scoped to a topology type, held only as a type name. One constructor
 * takes the type name, one copies it from an entity, and a protected one uses "TopologyObject",
 * which RegistryVariableBean.createRegistryValue relies on. getEntityObject creates a new
 * TopologyTypeRegistryValue from the type name and the inherited default value. It then adds
 * performance calendar entities through the base class.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.TopologyTypeRegistryValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryCreateException;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyTypeRegistryValueInterface;

/**
 * A class that implements the TopologyTypeRegistryValueInterface.
 * 
 * NOTE: This implementation is not synchronized; make sure that it is only 
 * used in a single thread.
 */
public class TopologyTypeRegistryValueBean extends RegistryValueBean
      implements TopologyTypeRegistryValueInterface {

  private String mTypeName;

  public TopologyTypeRegistryValueBean(RegistryServiceBean registryServiceBean, String typeName) {
    super(registryServiceBean);
    mTypeName = typeName;
  }

  protected TopologyTypeRegistryValueBean(RegistryServiceBean registryServiceBean) {
    super(registryServiceBean);
    // Used by RegistryVariableBean.createRegistryValue, which therefore always produces a value
    // for this type name.
    mTypeName = "TopologyObject";
  }

  public TopologyTypeRegistryValueBean(
      RegistryServiceBean registryServiceBean, 
      TopologyTypeRegistryValue value) {
    super(registryServiceBean, value);
    mTypeName = value.getTopologyType();
  }

  public String getTopologyType() {
    return mTypeName;
  }

  public TopologyTypeRegistryValue getEntityObject() throws RegistryCreateException {

    // No constructor checks the name, so a null passed in is first caught here.
    if (mTypeName == null) {
      throw new RegistryCreateException(
          "Topology type not specified for TopologyTypeRegistryValue");
    }

    RegistryFactory factory = getRegistryServiceBean()
        .getRegistryServiceMBean().getRegistryFactory();

    // Each call builds a fresh entity from the current type name and default value.
    TopologyTypeRegistryValue regValue = factory.createValueForType(
        mTypeName, getDefaultValue());

    addPerformanceCalendarEntities(regValue);

    return regValue;
  }
}
