/*
 * Back-end operations for creating topology types and objects, editing them, expiring them as of a
 * timestamp, and converting or localizing their values. Types and objects each get a beginUpdate,
 * endUpdate and cancelUpdate trio. The begin, end and expire methods return a type or object, so a
 * caller receives an instance as the result rather than relying on the argument.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract interface TopologyProvider
{
  public abstract TopologyType createType(String typeName, String superTypeName);

  public abstract TopologyType beginUpdate(TopologyType type);

  public abstract TopologyType endUpdate(TopologyType type);

  public abstract void cancelUpdate(TopologyType type);

  public abstract TopologyType expireType(TopologyType type, Timestamp expirationDate);

  public abstract TopologyTypeProxy createTypeProxy(TopologyType type);

  public abstract void refreshSuperType(TopologyType type, TopologyType superType);

  public abstract DataObject createTransientDataObject(TopologyType type, DataObjectAdapter adapter);

  public abstract DataObject createDataObject(TopologyType type);

  public abstract TopologyObject createObject(TopologyType type);

  public abstract TopologyObject beginUpdate(TopologyObject obj);

  public abstract TopologyObject endUpdate(TopologyObject obj);

  public abstract void cancelUpdate(TopologyObject obj);

  public abstract TopologyObject expireObject(TopologyObject obj, Timestamp expirationDate);

  /**
   * Receives an object with its property values keyed by TopologyProperty, whereas
   * getPropertyValues returns values keyed by property name.
   */
  public abstract void finalizeObject(TopologyObject obj, Map<TopologyProperty, Object> propertyValues);

  public abstract void updateProperty(TopologyObject obj, String propertyName, Object value);

  public abstract Map<String, Object> getPropertyValues(TopologyObject obj);

  public abstract Set<String> getUniqueIds(TopologyObject obj, TopologyProperty property);

  /**
   * convertToString and convertFromString turn values of a given type into text and back.
   */
  public abstract String convertToString(TopologyType type, Object value);

  public abstract Object convertFromString(TopologyType type, String value);

  public abstract String localizeValue(TopologyType type, TopologyProperty property, Locale locale, String value, String defaultValue);
}
