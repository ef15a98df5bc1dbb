/*
 * Creates, versions and converts topology types and objects. Callers get an editable instance from
 * createType/createObject or beginUpdate, either fresh or a copy of a committed version, change
 * it, and commit it with endUpdate; the object endUpdate strips empty lists and attaches the
 * derived-property handler and optional value interceptor. finalizeObject converts string values
 * into stored form and then calls endUpdate. String conversion uses Base64 for byte arrays and the
 * bean converter otherwise. Threshold enum lookups and localization are delegated to injected
 * services, which must be set before those methods run.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.localization.LocalizationServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.topology.DataObjectAdapter;
import com.raldaro.nitro.service.threshold.ThresholdService;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.topology.TopologyTypeProxy;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.Handler;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.ConvertUtils;
import org.jboss.util.Base64;

public class TopologyProviderImpl extends AbstractNitrogenService implements TopologyProviderImplMBean, CoreSchemaConstants {

  private static final LogCategory CAT = LogCategory.getInstance(TopologyProviderImpl.class);
  private static final String LOCALIZATION_COMPONENT = "topology-localizations";
 
  /**
   * Attached to every object committed through endUpdate(TopologyObject), including objects
   * finished by finalizeObject.
   */
  private Handler<DataObject, TopologyProperty> mDerivedPropertyHandler;   
  /**
   * Optional; endUpdate attaches it only when it is non-null.
   */
  private ValueInterceptor mValueInterceptor;
  /**
   * Read only by getThresholdEnumType, so it must be injected before that is called.
   */
  private ThresholdService mThresholdService; 
  /**
   * Read only by localizeValue, so it must be injected before that is called.
   */
  private LocalizationServiceMBean mLocalizationService;
  
  public Handler<DataObject, TopologyProperty> getDerivedPropertyHandler()
  {
    return mDerivedPropertyHandler;
  }
  
  public void setDerivedPropertyHandler(Handler<DataObject, TopologyProperty> derivedPropertyHandler)
  {
    mDerivedPropertyHandler = derivedPropertyHandler;
  }
    
  public ValueInterceptor getValueInterceptor()
  {
    return mValueInterceptor;
  }
  
  public void setValueInterceptor(ValueInterceptor valueInterceptor)
  {
    mValueInterceptor = valueInterceptor;
  }
  
  public void setThresholdService(ThresholdService thresholdService)
  {
    mThresholdService = thresholdService;
  }
  
  public void setLocalizationService(LocalizationServiceMBean localizationService)
  {
    mLocalizationService = localizationService;
  }
 
  /**
   * New types start with no instance class and in update mode, so they can be filled in before
   * endUpdate commits them.
   */
  public TopologyType createType(String namespace, String name)
  {
    TopologyTypeImpl typeImpl = new TopologyTypeImpl(namespace, name, null);
    typeImpl.setUpdating(true);
    return typeImpl;
  }
  
  /**
   * A type already in update mode is returned as is, so repeated calls share one working copy; a
   * committed type is never edited here but copied.
   */
  public TopologyType beginUpdate(TopologyType type)
  {
    TopologyTypeImpl typeImpl = TopologyTypeImpl.getTypeImpl(type);
    if (typeImpl.isUpdating())
    {
      return type;
    }
    else
    {
      return copyType(typeImpl);
    }
  }

  /**
   * Commits by linking the type back to this provider and leaving update mode; the same instance
   * is returned.
   */
  public TopologyType endUpdate(TopologyType type)
  {
    TopologyTypeImpl newVer = TopologyTypeImpl.getTypeImpl(type);
    newVer.setTopologyProvider(this);
    newVer.setUpdating(false);
    return type;
  }
     
  /**
   * Discarding a copy from beginUpdate needs no clean-up, because the committed type it came from
   * was never changed.
   */
  public void cancelUpdate(TopologyType type)
  {
    // Do nothing.
  }
  
  /**
   * Unlike beginUpdate, the given instance itself is expired: update mode is switched on only
   * around the end-date change and off again.
   */
  public TopologyType expireType(TopologyType type, Timestamp effectiveEndDate)
  {
    TopologyTypeImpl expiredType = TopologyTypeImpl.getTypeImpl(type);
    expiredType.setUpdating(true);
    expiredType.setEffectiveEndDate(effectiveEndDate);
    expiredType.setUpdating(false);
    return expiredType;
  }

  public TopologyTypeProxy createTypeProxy(TopologyType type)
  {
    return new TopologyTypeProxyImpl(type);
  }

  public void refreshSuperType(TopologyType subType, TopologyType superType)
  {
    TopologyTypeImpl.getTypeImpl(subType).refreshSuperType(superType);
  }
  
  /**
   * Create an updatable copy of the given type with the same version number.
   *
   * @param type Original type to copy.
   *
   * @return A new copy of the given type in update mode.
   */
  private TopologyTypeImpl copyType(TopologyTypeImpl type)
  {
    TopologyTypeImpl newType = new TopologyTypeImpl(type.getNamespace(), type.getName(), type.getInstanceClass());
    newType.setUpdating(true);
    newType.setID(type.getID());          // Version attributes.
    newType.setTypeID(type.getTypeID());
    newType.setVersion(type.getVersion());
    newType.setEffectiveStartDate(type.getEffectiveStartDate());
    newType.setEffectiveEndDate(type.getEffectiveEndDate());
    newType.setInstanceClassName(type.getInstanceClassName());
    // The super type is copied only when present, so a root type's copy keeps the default set by
    // the constructor.
    if (type.getSuperType() != null)
    {
      newType.setSuperType(type.getSuperType());
    }
    newType.setCartridgeName(type.getCartridgeName());
    newType.setCartridgeVersion(type.getCartridgeVersion());

    for (TopologyType annotation : type.getAnnotations())
    {
      newType.setAnnotationValue(annotation, type.getAnnotationValue(annotation));
    }

    // Each property is re-created through addProperty, which takes only its descriptive
    // attributes; its IDs and annotations are then copied onto the new property.
    Collection properties = type.getContainedProperties();
    if (properties != null)
    {
      Iterator iter = properties.iterator();
      while (iter.hasNext())
      {
        TopologyPropertyImpl prop = (TopologyPropertyImpl)iter.next();
        TopologyPropertyImpl newProp = (TopologyPropertyImpl) newType.addProperty(prop.getName(),
                                                                prop.getDescription(),
                                                                (TopologyType) prop.getType(),
                                                                prop.isMany(),
                                                                prop.isContainment(),
                                                                prop.isIdentity(),
                                                                prop.getDefaultValueLiteral(),
                                                                prop.getUnitName());
        newProp.setPropertyID(prop.getPropertyID());
        newProp.setPropertyNameId(prop.getPropertyNameId());
        for (TopologyType annotation : prop.getAnnotations())
        {
          newProp.setAnnotationValue(annotation, prop.getAnnotationValue(annotation));
        }
      }
    }

    return newType;
  }

  public DataObject createDataObject(TopologyType type)
  {
    return new DataObjectImpl(type);
  }

  public DataObject createTransientDataObject(TopologyType type, DataObjectAdapter adapter)
  {
    return new AdaptedDataObject(type, adapter);
  }

  public TopologyObject createObject(TopologyType type)
  {
    // Rejects types whose instance class is not a TopologyObject, for example a plain data type;
    // createDataObject has no such check.
    if (!TopologyObject.class.isAssignableFrom(type.getInstanceClass()))
    {
      throw new IllegalArgumentException(type.getName() + " (" + type.getInstanceClass().getName() + ") is not a TopologyObject type.");
    }
    TopologyObjectImpl topObj = new TopologyObjectImpl(type);
    topObj.setUpdating(true);
    return topObj;
  }
 
  public TopologyObject beginUpdate(TopologyObject obj) {
    assert obj instanceof TopologyObjectImpl: "Incorrect Topology Object Implementation.";
    TopologyObjectImpl oldObj = (TopologyObjectImpl)obj;
    // Unlike beginUpdate for types, an object already being updated is an error rather than
    // returned again.
    if (oldObj.isUpdating()) {
      throw new IllegalStateException("Object already in update mode." + obj);
    }

    TopologyObjectImpl copy;
    // The current version (end date END_OF_TIME) is copied with all its values; an already expired
    // version gives a new object carrying only the type, unique ID and object ID.
    if (obj.getEffectiveEndDate().equals(TopologyType.END_OF_TIME))
    {
      // Copy version.
      copy = copyObject((TopologyObjectImpl)obj);
    }
    else
    {
      copy = new TopologyObjectImpl(obj.getTopologyType());
      copy.setUniqueId(obj.getUniqueId());
      copy.set("topologyObjectId", obj.getObjectID());
    }
    copy.setUpdating(true);
    return copy;
  }
  
  /**
   * Copies the version attributes, then every stored value the type knows, except the unique ID,
   * empty lists and derived properties; the unique ID is set last.
   */
  private TopologyObjectImpl copyObject(TopologyObjectImpl obj) {
    TopologyType type = obj.getType();
    TopologyObjectImpl copy = new TopologyObjectImpl(type);
    copy.setUpdating(true);
    copy.set("effectiveStartDate", obj.getEffectiveStartDate());
    copy.set("effectiveEndDate", obj.getEffectiveEndDate());
    copy.set("topologyObjectVersion", obj.getVersion());
    copy.set("topologyObjectId", obj.getObjectID());
    copy.set("topologyObjectVersionId", obj.getId());
    // Copy all property values.
    for (Map.Entry<String, Object> entry : obj.getPropertyValues().entrySet()) {
      String propName = entry.getKey();
      TopologyProperty prop;
      try {
        // Names the type does not know make getProperty throw, and those values are logged and
        // left out.
        prop = (TopologyProperty)type.getProperty(propName);
      }
      catch (IllegalArgumentException iae) {
        // Values of properties the type doesn't know are not copied.
        CAT.ignoreException("No such property: " + propName, iae);
        continue;
      }
      if (propName.equals("uniqueId")) {
        continue;  // Unique ID is set separately below.
      }
      // Many-valued properties are assumed to hold a List here.
      if (prop.isMany() && ((List<?>)entry.getValue()).isEmpty()) {
        continue;  // Skip empty lists.
      }
      if (prop.isDerived()) {
        continue;  // Skip derived properties.
      }
      try {
        // A failure on one property is logged with the type, longName and unique ID and the loop
        // goes on, so the copy may lack that value.
        copy.set(prop, obj.get(prop));
      }
      catch (Exception e) {
        CAT.log("copyObjectFailed", new Object[]{prop.getName(), obj.getType().getName(), obj.get("longName"), obj.getUniqueId()}, e);
      }
    }
    copy.setUniqueId(obj.getUniqueId());
    return copy;
  }
  
  /**
   * Commits an object: many-valued properties whose list is empty are removed from the stored
   * values, so an empty list and an unset property look the same.
   */
  public TopologyObject endUpdate(TopologyObject obj) {
    assert obj instanceof TopologyObjectImpl: "Incorrect Topology Object Implementation.";
    TopologyObjectImpl objImpl = (TopologyObjectImpl)obj;
    Map<String, Object> propVals = objImpl.getPropertyValues(); 
    for (Property prop : obj.getType().getProperties()) {
      if (prop.isMany()) {
        List<Object> propVal = (List<Object>)propVals.get(prop.getName());
        if (propVal != null && propVal.isEmpty()) {
          propVals.remove(prop.getName());
        }
      }
    }
    
    // The handler is set on every commit, the interceptor only when configured, both before update
    // mode is switched off.
    objImpl.setHandler(mDerivedPropertyHandler);
    if(mValueInterceptor != null) mValueInterceptor.attach(objImpl);
    objImpl.setUpdating(false);
    return obj;
  }
  
  public void cancelUpdate(TopologyObject obj) {
    // Do nothing.
  }
  
  /**
   * Expires in place, without update mode or a copy, by writing the end date through
   * updateProperty.
   */
  public TopologyObject expireObject(TopologyObject obj, Timestamp effectiveEndDate) {
    updateProperty(obj, "effectiveEndDate", effectiveEndDate);
    return obj;
  }
  
  /**
   * Every non-derived value arrives as a String (or a List of Strings for many-valued properties)
   * and is converted to its stored form; the object is then committed with endUpdate.
   */
  public void finalizeObject(TopologyObject obj, Map<TopologyProperty, Object> propertyValues) {
    TopologyObjectImpl topObj = (TopologyObjectImpl)obj;
    for (Map.Entry<TopologyProperty, Object> entry : propertyValues.entrySet()) {
      TopologyProperty property = entry.getKey();
      if (property.isDerived()) {
        continue;  // Don't save derived property values.
      }
      if (property.isMany()) {
        List vals = (List)entry.getValue();
        // Each element is replaced inside the caller's own list, which is then handed to the
        // object's intercepting list, so the caller's list ends up holding converted values.
        ListIterator valIter = vals.listIterator();
        while (valIter.hasNext()) {
          valIter.set(convertToInternalType(property.getTopologyType(), (String)valIter.next()));          
        }
        InterceptingPropertyValueList propVals = ((InterceptingPropertyValueList)obj.getList(property));
        propVals.set(vals);
      }
      else {
        // Single values go straight into the stored map, bypassing set; a reference stays as its
        // unique ID string.
        topObj.getPropertyValues().put(property.getName(), convertToInternalType(property.getTopologyType(), (String)entry.getValue()));
      }
    }
    endUpdate(obj);
  }

  /**
   * Core properties are routed to setCorePropertyValue; all others are written raw into the stored
   * map with no conversion or update-mode check.
   */
  public void updateProperty(final TopologyObject obj, final String property, final Object value) {
    assert obj instanceof TopologyObjectImpl: "Incorrect Topology Object Implementation.";
    TopologyObjectImpl objImpl = (TopologyObjectImpl)obj;
    TopologyPropertyImpl prop = (TopologyPropertyImpl)objImpl.getTopologyType().findProperty(property);
    if(prop.isCoreTopologyObjectProperty()) {
       objImpl.setCorePropertyValue(prop, value);
    }
    else {
      objImpl.getPropertyValues().put(property, value);
    }
  }

  public Map<String, Object> getPropertyValues(TopologyObject obj)
  {
    return ((TopologyObjectImpl)obj).getPropertyValues();
  }
  
  public Set<String> getUniqueIds(TopologyObject obj, TopologyProperty prop) {
    assert obj instanceof TopologyObjectImpl: "Incorrect Topology Object Implementation.";
    assert TopologyObject.class.isAssignableFrom(prop.getType().getInstanceClass());
    TopologyObjectImpl objImpl = (TopologyObjectImpl)obj;
    if (prop.isMany()) {
      List vals = (List)obj.getList(prop);
      
      if (vals.isEmpty()) {
        return Collections.emptySet();
      }
      
      // For a plain list, or when the object has no interceptor, the list holds referenced
      // objects, and their IDs are collected; duplicates collapse in the set.
      if (!(vals instanceof InterceptingPropertyValueList)
          || objImpl.getInterceptor() == null) {        
        Set<String> result = new HashSet<String>(vals.size());
        Iterator<TopologyObject> iter = vals.iterator();
        while (iter.hasNext()) {
          TopologyObject refdObj  = iter.next();
          result.add(refdObj.getUniqueId());
        }
        return result;
      }

      // Otherwise the intercepting list's contained values are taken as unique ID strings already.
      List<Object> containedVals = ((InterceptingPropertyValueList)vals).getContainedValues();
      return new HashSet<String>((List)containedVals);    
    }
    else {
      // A single reference may be stored as the object itself or as its unique ID string, as
      // finalizeObject leaves it; anything else, including null, gives an empty set.
      Object val = objImpl.getPropertyValues().get(prop.getName());
      if (val instanceof TopologyObject) {
        return Collections.singleton(((TopologyObject)val).getUniqueId());
      }
      else if (val instanceof String) {
        return Collections.singleton((String)val);
      }
      else {
        return Collections.emptySet();
      }
    }
  }
  
  /**
   * Converts the given value to the internal type used to store property values.  Topology object
   * references are kept as the given unique IDs.
   *
   * @param value Value to convert.
   *
   * @return The converted value.
   */
   private Object convertToInternalType(TopologyType type, String value) {
    // References are not resolved: for a property whose type is a TopologyObject type, the value
    // "abc" is stored as "abc".
    if (TopologyObject.class.isAssignableFrom(type.getInstanceClass())) {
      return value;
    }
    else {
      return convertFromString(type, value);
    }    
  }

  /**
   * Converts the given value to a String.
   *
   * @param value Value to convert.
   *
   * @return The converted value.
   */
  public String convertToString(TopologyType type, Object value)
  {
    // Byte arrays become Base64 text, the form convertFromString decodes for a byte-array type;
    // every other value goes through the bean converter.
    if (value instanceof byte[]) {
      return Base64.encodeBytes((byte[])value);
    }
    else {
      return ConvertUtils.convert(value);
    }
  }
  
  /**
   * Converts the given String to a value of the specified class.
   *
   * @param value String to convert.
   *
   * @return The converted value.
   */
  public Object convertFromString(TopologyType type, String value)
  {
    // Null stays null for every type, so neither decoder sees it.
    if (value == null) {
      return null;
    }
    // Only an instance class of byte array gets Base64 decoding; general types such as Object go
    // through the bean converter.
    if (byte[].class.equals(type.getInstanceClass())) {
      return Base64.decode(value);
    }
    else {
      return ConvertUtils.convert(value, type.getInstanceClass());
    }
  }

  /**
   * Delegates to the threshold service, which must have been injected.
   */
  TopologyType getThresholdEnumType(TopologyProperty property) {
    return mThresholdService.getEnumType(property);
  }
  
  public String localizeValue(TopologyType type, TopologyProperty property, Locale locale, String key, String defaultValue) 
  {
    String cartridge;
    // With a property, the cartridge comes from the type that contains it, so an inherited
    // property is localized with its declaring type's cartridge rather than that of the type
    // passed in.
    if (property != null) {
      cartridge = ((TopologyType)property.getContainingType()).getCartridgeName();  
    }
    else {
      cartridge = type.getCartridgeName();
    }
    
    // All keys are looked up under the one component name, within the chosen cartridge.
    return mLocalizationService.getLocalizedString(cartridge, LOCALIZATION_COMPONENT, key, locale, defaultValue); 
  }
}
