/*
 * Value key that identifies a topology object by its type name and the values of that type's
 * identity properties. Two objects with the same identity therefore compare equal whatever their
 * unique ids. Identity values that are themselves topology objects are reduced to their unique
 * ids. The hash code is computed once in the constructor, which holds because both fields are
 * final and the identity map cannot be modified.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.IncompleteIdentityException;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TopologyObjectName
{
  private final String mTopologyType;
  private final Map<String, Object> mIdentityProperties;
  private final int mHashCode;

  public TopologyObjectName(TopologyObject obj)
  {
    this(obj.getTopologyType(), obj);
  }

  public TopologyObjectName(TopologyType type, TopologyObject obj) {
    mTopologyType = type.getName();
    mIdentityProperties = extractIdentityProperties(type, obj);
    mHashCode = calculateHashCode();
  }

  /**
   * This method is called from the constructor, so an override runs before subclass fields are
   * set. A type with no identity properties, or any null identity value, throws
   * IncompleteIdentityException. One property yields a singleton map; several yield a read-only
   * HashMap, so identity properties host and port give a two-entry map.
   */
  protected Map<String, Object> extractIdentityProperties(TopologyType type, TopologyObject obj)
  {
    Collection<TopologyProperty> props = type.getIdentityProperties();
    if (props.size() == 0) {
      throw new IncompleteIdentityException(type.getName() + " has no identity property");
    }
    Map<String, Object> identityProps = props.size() > 1 ? new HashMap<String, Object>(4) : null;
    for (Property prop : props) {
      Object value = obj.get(prop);
      if ((value instanceof TopologyObject)) {
        value = ((TopologyObject)value).getUniqueId();
      }
      if (value == null) {
        throw new IncompleteIdentityException(obj.getType().getName() + "." + prop.getName());
      }
      if (identityProps == null) {
        return Collections.singletonMap(prop.getName(), value);
      }
      identityProps.put(prop.getName(), value);
    }
    return Collections.unmodifiableMap(identityProps);
  }

  public String getTopologyType()
  {
    return mTopologyType;
  }

  public Map<String, Object> getIdentityProperties()
  {
    return mIdentityProperties;
  }

  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof TopologyObjectName)) {
      return false;
    }
    TopologyObjectName otherName = (TopologyObjectName)obj;
    return (mTopologyType.equals(otherName.mTopologyType)) && (mIdentityProperties.equals(otherName.mIdentityProperties));
  }

  private int calculateHashCode()
  {
    return mTopologyType.hashCode() ^ mIdentityProperties.hashCode();
  }

  public int hashCode()
  {
    return mHashCode;
  }

  public String toString() {
    return mTopologyType + ": " + mIdentityProperties;
  }
}
