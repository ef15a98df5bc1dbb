/*
 * Represents a registry value scoped to a single topology object. Both constructors go through
 * setObjectInfo, which records the object id and looks the object up once to cache its type name
 * and displayable name. getEntityObject builds a new TopologyObjectRegistryValue through the
 * registry factory from the object id and the inherited default value. It then hands that entity
 * to the inherited addPerformanceCalendarEntities.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.TopologyObjectRegistryValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryCreateException;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

/**
 * A class that implements the TopologyObjectRegistryValueInterface.
 * 
 * NOTE: This implementation is not synchronized; make sure that it is only 
 * used in a single thread.
 */
public class TopologyObjectRegistryValueBean 
    extends RegistryValueBean implements TopologyObjectRegistryValueInterface {

  private String mObjectId;
  private String mTopologyType;
  private String mDisplayableName;

  public TopologyObjectRegistryValueBean(RegistryServiceBean registryServiceBean, String objectId) {
    super(registryServiceBean);
    setObjectInfo(registryServiceBean.getTopologyServiceMBean(), objectId);
  }

  public TopologyObjectRegistryValueBean(
      RegistryServiceBean registryServiceBean, 
      TopologyObjectRegistryValue value) {
    super(registryServiceBean, value);
    setObjectInfo(registryServiceBean.getTopologyServiceMBean(),
        value.getObjectUniqueId());
  }

  /**
   * The type and displayable names are cached here once and are not refreshed if the topology
   * object changes afterwards.
   */
  private void setObjectInfo(TopologyServiceMBean topologyService, String objectId)
  {
    mObjectId = objectId;
    // The result is used at once, so the id must name an object the topology service can return.
    TopologyObject obj = topologyService.getObject(objectId);
    mTopologyType = obj.getTopologyType().getName();
    mDisplayableName = topologyService.getDisplayableName(obj, false);
  }
  
  public String getTopologyType() {
    return mTopologyType;
  }

  public String getObjectUniqueId() {
    return mObjectId;
  }

  public String getDisplayableName() {
    return mDisplayableName;
  }

  public TopologyObjectRegistryValue getEntityObject() throws RegistryCreateException {

    // Both constructors set the id from their argument, so this check fails only when a null id
    // was passed in.
    if (mObjectId == null) {
      throw new RegistryCreateException(
          "Topology object not specified for TopologyObjectRegistryValue");
    }

    RegistryFactory factory = getRegistryServiceBean()
        .getRegistryServiceMBean().getRegistryFactory();

    // A new entity is created on every call rather than reusing the one passed to the constructor.
    TopologyObjectRegistryValue regValue = factory.createValueForObject(
        mObjectId, getDefaultValue());

    addPerformanceCalendarEntities(regValue);

    return regValue;
  }
}
