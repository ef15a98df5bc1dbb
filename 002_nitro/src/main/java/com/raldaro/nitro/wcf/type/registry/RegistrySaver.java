/*
 * Validates, saves and deletes registry variables that are edited as admin data objects, turning
 * the edited object tree into registry service calls. saveData runs validateData first, then
 * creates or opens the variable and copies in its comment, global default and per-topology values.
 * It then saves the variable and reads it back. getRegistryValue, getRegistryValueContent and
 * getPerformanceCalendars convert nested value objects. Each content is either a static value
 * parsed for the variable's class or a reference to another variable of the same class. Deletion
 * checks every object before one batch call to the registry service.
 */
package com.raldaro.nitro.wcf.type.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.ParameterFieldList;
import com.raldaro.nitro.admin.ui.data.registry.impl.PerformanceCalendarHelper;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyTypeRegistryValueInterface;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.UnexpectedTypeException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.registry.IncompatibleClassReferenceException;
import com.raldaro.nitro.wcf.interfaces.exception.registry.InvalidValueForClassException;
import com.raldaro.nitro.wcf.interfaces.exception.registry.NameNotUniqueException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One shared instance is handed out through getInstance, and the private constructor keeps other
 * code from creating more.
 */
public class RegistrySaver extends AdminObjectSaver {
  private final static LogCategory CAT = LogCategory.getInstance(RegistrySaver.class);
  
  private RegistrySaver() { }
  
  private static RegistrySaver myInstance;
  
  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static AdminObjectSaver getInstance() {
    if (myInstance == null) {
      myInstance = new RegistrySaver();
    }
    return myInstance;
  }
  
  /**
   * Checks one object before deletion and returns its wrapped RegistryVariableInfo. The object
   * must be non-null, of type RegistryVariable and have a name. The caller also needs both the
   * first and second flag from canReadWriteControl for its realId; each failed check throws its
   * own exception.
   */
  private RegistryVariableInfo extractRegistryVariableInfo(AdminDataObjectInterface deletingObject) throws NullPointerException, UnexpectedTypeException, ValueNotSetException, LicensingException {
    if (deletingObject == null)
      throw new NullPointerException();
    Type registryType = deletingObject.getType();
    if (!registryType.getName().equals("RegistryVariable")) {
      throw new UnexpectedTypeException("RegistryVariable", registryType.getName());
    }
    String name = (String)deletingObject.get("name", null);
    String registryId = (String)deletingObject.get("realId", null);

    if (name == null)
      throw new ValueNotSetException("name", "RegistryVariable");
    boolean[] rwc = getSecurityService().canReadWriteControl(registryId);
    if (!rwc[0] || !rwc[1]) {
      throw new LicensingException();
    }
    return ((RegistryVariableInfo)deletingObject.getInstanceObject());
  }
  
  /**
   * Wraps the single object in a one-element set so it goes through the same checks and the same
   * service call as a batch.
   */
  public void deleteData(AdminDataObjectInterface deletingObject) throws SaveException, UnexpectedTypeException, ValueNotSetException, LicensingException, NullPointerException {
    HashSet<AdminDataObjectInterface> deletingObjects = new HashSet<AdminDataObjectInterface>(1);
    deletingObjects.add(deletingObject);
    deleteData(deletingObjects);
  }
  
  /**
   * Deletes an arbitrary number of AdminDataObjects.
   * @param deletingObjects
   * @throws SaveException
   */
  @Override
  public void deleteData(Set<AdminDataObjectInterface> deletingObjects) throws SaveException, UnexpectedTypeException, ValueNotSetException, LicensingException, NullPointerException {
    try {
      // Execute access on this fixed resource id is required before any object is examined;
      // validateData makes the same check before allowing a new variable.
      if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute")) {
        throw new LicensingException();
      }

      Collection<RegistryVariableInfo<?>> variables = CollectionFactory.<RegistryVariableInfo<?>>getSet();
      // Every object is extracted and checked before the service is called, so one failing object
      // stops the whole batch and this method deletes nothing.
      for (AdminDataObjectInterface deletingObject : deletingObjects) {
        variables.add(extractRegistryVariableInfo(deletingObject));
      }
      getRegistryService().deleteRegistryVariables(variables);
    } catch (LicensingException e) {
      throw e;
    } catch (UnexpectedTypeException e) {
      throw e;
    } catch (ValueNotSetException e) {
      throw e;
    } catch (NullPointerException e) {
      throw e;
    } catch (Exception e) {
      throw new SaveException(e);
    }
  }
  
  /**
   * Returns the allowed class names for the variable type field and null for any other parameter
   * name. A variable counts as being edited only when its instance has an id. In that case only
   * its current class is offered, so the type cannot change; a new variable may choose any
   * supported type.
   */
  public ParameterFieldList getParameterFieldList(String parameterName, TemporaryEditableAdminDataObject editedObject) {
    Object obj = (editedObject == null) ? null : editedObject.getInstanceObject();
    RegistryVariableInterface reg = (obj == null) ? null : (RegistryVariableInterface)obj;
    boolean isEditing = (reg == null) ? false : ((reg.getId() == null) ? false : true);
    if (parameterName.equals("variable_type_class_name")) {
      List<String> supportedTypes = new ArrayList<String>();
      if (!isEditing) {
        for (Class c : RegistryActionConstants.SUPPORTED_TYPES) {
          supportedTypes.add(c.getCanonicalName());
        }
      } else
        supportedTypes.add(reg.getValueClassName());
      return new ParameterFieldList("variable_type_class_name", supportedTypes, false, false, false, null);
    }
    return null;
  }
  
  /**
   * Rejects null, empty and whitespace-only names; for example "  " trims to "" and throws
   * ValueNotSetException.
   */
  public static void validateName(String name) throws ValueNotSetException {
    if (name == null || name.trim().equals("")) {
      throw new ValueNotSetException("name", "RegistryVariable");
    } else 
      return;
  }
  
  /**
   * Checks type, name, access and class name in that order, throwing on the first failure and
   * otherwise returning true.
   */
  @Override
  public boolean validateData(TemporaryEditableAdminDataObject editedObject) throws UnexpectedTypeException, LicensingException, ValueNotSetException,
      NameNotUniqueException, ValueInvalidSetException {
    Type registryType = editedObject.getType();
    if (!registryType.getName().equals("RegistryVariable")) {
      throw new UnexpectedTypeException("RegistryVariable", registryType.getName());
    }

    String name = (String)editedObject.get("name", null);
    validateName(name);
    
    Collection<String> allVarNames = getRegistryService().getAllRegistryVariableNames();
    
    // A missing realId marks a new variable, which needs execute access on the fixed resource and
    // a name not already in use. saveData keeps an existing variable's stored name, so uniqueness
    // is checked only for new ones. Existing variables instead need both read and write flags on
    // their own id.
    if (editedObject.getRealId() == null) {
      if (!getSecurityService().checkResourceAccess("38d136df-68e1-4c6a-85ca-c26589ae72a1", "execute")) {
        throw new LicensingException();
      }

      if (allVarNames.contains(name))
        throw new NameNotUniqueException(name);
    } else {
      boolean[] rwc = getSecurityService().canReadWriteControl(editedObject.getRealId());
      if (!rwc[0] || !rwc[1]) {
        throw new LicensingException();
      }
    }

    String className = (String)editedObject.get("variable_type_class_name", null);
    // The same list offered to the editor serves as the validator, so a new variable must pick a
    // supported type and an existing one must keep its own class.
    ParameterFieldList validator = getParameterFieldList("variable_type_class_name", editedObject);
    ParameterFieldList.ValidationResult result = validator.validate(className);
    // A null or empty class name counts as not set, and a value outside the list counts as
    // invalid; any other result passes.
    if ((result == ParameterFieldList.ValidationResult.INVALID_EMPTY) || (result == ParameterFieldList.ValidationResult.INVALID_NULL)) {
      throw new ValueNotSetException("variable_type_class_name", "RegistryVariable");
    } else if (result == ParameterFieldList.ValidationResult.NOT_IN_LIST) {
      throw new ValueInvalidSetException("variable_type_class_name", "RegistryVariable", className);
    }
    
    return true;
    
  }

  /**
   * Validation runs before anything is created or edited. The variable names read here are later
   * used to check references inside value contents. After saving, the variable is read again by
   * name so the returned data object reflects the stored state.
   */
  @Override
  public DataObject saveData(TemporaryEditableAdminDataObject editedObject) throws SaveException, 
      LicensingException, UnexpectedTypeException, ValueNotSetException, NameNotUniqueException,
      InvalidValueForClassException, IncompatibleClassReferenceException, ValueInvalidSetException {
    RegistryVariableInterface instanceObject = null;
    Type registryType = editedObject.getType();
    Collection<String> allVarNames = getRegistryService().getAllRegistryVariableNames();
    validateData(editedObject);
    String className = null;
    try {
      if (editedObject.getRealId() == null) {
        // this is a new object to save
        String name = (String)editedObject.get("name", null);
        className = (String)editedObject.get("variable_type_class_name", null);
        // An unknown class name makes Class.forName throw, and the catch below reports it as an
        // invalid value for the type field.
        Class myClass = Class.forName(className);
        instanceObject = getRegistryService().createRegistryVariable(name, myClass);
      } else {
        // this is an existing object to edit
        String variableName = ((RegistryVariableInterface)editedObject.getInstanceObject()).getName();
        // An existing variable is opened by the name on its stored instance, not by the edited
        // name field.
        instanceObject = getRegistryService().editRegistryVariable(variableName);
      }
      String keyValue = (String)editedObject.get("description", null);
      instanceObject.setComment(keyValue);
      
      // If global_default is missing or has no value content, getRegistryValue returns null, and
      // that null becomes the global default.
      TemporaryEditableAdminDataObject defaultValue = (TemporaryEditableAdminDataObject)editedObject.get("global_default", null);
      RegistryValueInterface globalDefault = instanceObject.getGlobalDefault();
      globalDefault = getRegistryValue(globalDefault, defaultValue, allVarNames, instanceObject);
      

      instanceObject.setGlobalDefault(globalDefault);

      
      Collection<TemporaryEditableAdminDataObject> registryValues = (Collection<TemporaryEditableAdminDataObject>)editedObject.get("registry_values", null);
      
      // A missing or empty list clears the topology values altogether.
      if ((registryValues == null) || (registryValues.size() == 0))
        instanceObject.setRegistryValues(null);
      else {
        List<RegistryValueInterface> registryList = new ArrayList<RegistryValueInterface>();
        // Existing values are indexed so that matching incoming entries reuse them: type values by
        // topology type, and object values by topology type and then object unique id.
        HashMap<String, TopologyTypeRegistryValueInterface> typeValues = new HashMap<String, TopologyTypeRegistryValueInterface>(4);

        HashMap<String, HashMap> objectValues = new HashMap<String, HashMap>(4);

        List<RegistryValueInterface> currentList = instanceObject.getRegistryValues();
        
        if (currentList != null && currentList.size() > 0) {
          for (RegistryValueInterface rv : currentList) {
            if (rv instanceof TopologyTypeRegistryValueInterface) {
              typeValues.put(((TopologyTypeRegistryValueInterface)rv).getTopologyType(), (TopologyTypeRegistryValueInterface)rv);
            } else if (rv instanceof TopologyObjectRegistryValueInterface) {
              TopologyObjectRegistryValueInterface orv = (TopologyObjectRegistryValueInterface)rv;
              String typeName = orv.getTopologyType();
              HashMap<String, TopologyObjectRegistryValueInterface> contentHash = null;
              contentHash = objectValues.get(typeName);
              if (contentHash == null)
                contentHash = new HashMap<String, TopologyObjectRegistryValueInterface>(4);
              String oId = orv.getObjectUniqueId();
              contentHash.put(oId, orv);
              // The inner map is put back each time so that a newly created one is stored; for a
              // map already present this changes nothing.
              objectValues.put(typeName, contentHash);
            }
          }
        }
        
          
        // Each incoming entry needs a non-blank topology_type and is matched to an existing value
        // with the same keys or else created through the variable. For example, an object value
        // with type T and id X reuses the entry stored under T and then X. Entries of any other
        // type are logged and skipped.
        for (TemporaryEditableAdminDataObject tmpValue : registryValues) {
          String topologyType = (String)tmpValue.get("topology_type", null);
          if (topologyType == null || topologyType.trim().equals(""))
            throw new ValueNotSetException("topology_type", "RegistryValue");
          RegistryValueInterface editableValue = null;

          
          if (tmpValue.getType().getName().equals("TopologyTypeRegistryValue")) {
            editableValue = typeValues.get(topologyType);
              if (editableValue == null)
                editableValue = instanceObject.createTopologyTypeRegistryValue(topologyType);

          } else {
            if (tmpValue.getType().getName().equals("TopologyObjectRegistryValue")) {
              String uId = (String)tmpValue.get("topology_object_uniqueId", null);
              if (uId == null || uId.trim().equals("")) {
                throw new ValueNotSetException("topology_object_uniqueId", "RegistryValue");
              }
              editableValue = null;
              HashMap hm = objectValues.get(topologyType);
              if (hm != null)
                editableValue = ((TopologyObjectRegistryValueInterface)hm.get(uId));

              if (editableValue == null)
                editableValue = instanceObject.createTopologyObjectRegistryValue(uId);
            } else {
              CAT.debug("Expecting TopologyTypeRegistryValue or TopologyObjectRegistryValue but got "+tmpValue.getType().getName() + ". Ignoring ...");
              continue;
            }
          }
          
          // getRegistryValue returns null when the entry has no value content, and that null is
          // still added to the list.
          editableValue = getRegistryValue(editableValue, tmpValue, allVarNames, instanceObject);
          registryList.add(editableValue);
        }

        // The rebuilt list is handed over as a whole rather than merged entry by entry.
        instanceObject.setRegistryValues(registryList);
      }
      String variableName = instanceObject.getName();
      getRegistryService().saveRegistryVariable(instanceObject);
      // re-read the saved variable
      instanceObject = getRegistryService().getRegistryVariable(variableName);
    } catch (ClassNotFoundException e) {
      CAT.debug("Trying to create a registry variable with invalid class name", e);
      throw new ValueInvalidSetException("variable_type_class_name", "RegistryVariable", className, e);
    } catch (ValueNotSetException e) {
      throw e;
    } catch (InvalidValueForClassException e) {
      throw e;
    } catch (IncompatibleClassReferenceException e) {
      throw e;
    } catch (ValueInvalidSetException e) {
      throw e;
    } catch (Exception e) {
      throw new SaveException(e);
    }
    // The data object is built from the re-read variable using the type of the edited object.
    return getDataSource().createDataObject(instanceObject, registryType);
  }

  /**
   * Fills one registry value from its model and returns null when the model or its value content
   * is missing. Otherwise it reuses the given value or creates one from the variable, sets its
   * default content and replaces its performance calendars. All content is checked against the
   * variable's name and value class.
   */
  private RegistryValueInterface getRegistryValue(RegistryValueInterface registryValue, TemporaryEditableAdminDataObject objModel, Collection<String> allVarNames, RegistryVariableInterface factory) throws ValueInvalidSetException, InvalidValueForClassException, IncompatibleClassReferenceException, ValueNotSetException {
    TemporaryEditableAdminDataObject valueContent = null;
    if (objModel != null)
      valueContent = (TemporaryEditableAdminDataObject)objModel.get("value", null);
    if (valueContent == null) {
      return null;
    }
    // The content is converted before any value is created, so invalid content throws without
    // creating a new registry value.
    Object valueObject = getRegistryValueContent(valueContent, factory.getName(), factory.getValueClass(), allVarNames);
    
    if (registryValue == null)
      registryValue = factory.createRegistryValue();
    registryValue.setDefaultValue(valueObject);

    Collection<TemporaryEditableAdminDataObject> globalPC = (Collection<TemporaryEditableAdminDataObject>)objModel.get("performance_calendars", null);
    List<PerformanceCalendarInterface> performanceCalendars = getPerformanceCalendars(globalPC, registryValue, factory.getName(), factory.getValueClass(), allVarNames);
    
    registryValue.setPerformanceCalendars(performanceCalendars);
    return registryValue;
  }
  
  /**
   * Turns one content object into a stored value. Static content is parsed from value_string into
   * the variable's class, and a null parse result is rejected for that class. A reference must
   * name an existing variable other than this one, with the same value class name, and is stored
   * as a RegistryReferenceValue holding that name.
   */
  private Object getRegistryValueContent(TemporaryEditableAdminDataObject contentObj, String variableName, Class valueClass, Collection<String> allVarNames) throws ValueInvalidSetException, ValueNotSetException, InvalidValueForClassException, IncompatibleClassReferenceException {
    boolean isStatic = (Boolean)contentObj.get("isStatic", null);
    String keyValue = null;
    
    if (isStatic)
      keyValue = (String)contentObj.get("value_string", null);
    else
      keyValue = (String)contentObj.get("referencing_variable_name", null);
    if (keyValue == null)
    {
      if (isStatic)
        throw new ValueNotSetException("value_string", "RegistryValueContent");
      else
        throw new ValueNotSetException("referencing_variable_name", "RegistryValueContent");
    }

    Object obj;
    if (isStatic) {
      // Parsing uses the default locale, so number and date text is read in the server's locale
      // format.
      Object staticObj = PerformanceCalendarHelper.getObject(keyValue, valueClass, Locale.getDefault());
      if (staticObj==null)
        throw new InvalidValueForClassException(keyValue, valueClass.getName());
      else
        obj = staticObj;
    } else {

      // The existence and self-reference checks compare the trimmed name; for example " Speed "
      // passes when a variable named Speed exists.
      if (!allVarNames.contains(keyValue.trim()))
        throw new ValueInvalidSetException(isStatic ? "value_string" : "referencing_variable_name", "RegistryValueContent", keyValue);
      if (keyValue.trim().equals(variableName))
        throw new ValueInvalidSetException(isStatic ? "value_string" : "referencing_variable_name", "RegistryValueContent", keyValue);
      RegistryVariableInterface referencedVal = getRegistryService().getRegistryVariable(keyValue);
      // The class names must match exactly, so a reference to a variable of a subclass or
      // superclass is rejected.
      if (!referencedVal.getValueClassName().equals(valueClass.getName())) {
        throw new IncompatibleClassReferenceException(keyValue, referencedVal.getValueClassName(), valueClass.getName());
      }

      obj = new RegistryReferenceValue(keyValue);
    }
    return obj;
  }

  /**
   * Builds a new calendar for each incoming entry and returns an empty list for a null or empty
   * collection. Each entry needs a non-blank schedule_id, and its content goes through the same
   * checks as the default value.
   */
  private List<PerformanceCalendarInterface> getPerformanceCalendars(Collection<TemporaryEditableAdminDataObject> performanceCalendars, RegistryValueInterface factory, String variableName, Class valueClass, Collection<String> allVarNames) 
  throws ValueInvalidSetException, InvalidValueForClassException, IncompatibleClassReferenceException, ValueNotSetException {
    if ((performanceCalendars == null) || (performanceCalendars.size() == 0))
      return Collections.emptyList();
    List<PerformanceCalendarInterface> performanceCalendarList = new ArrayList<PerformanceCalendarInterface>();
    for (TemporaryEditableAdminDataObject tObj : performanceCalendars) {
      String scheduleId = (String)tObj.get("schedule_id", null);
      if (scheduleId == null || scheduleId.trim().equals(""))
        throw new ValueNotSetException("schedule_id", "PerformanceCalendar");
      TemporaryEditableAdminDataObject content = (TemporaryEditableAdminDataObject)tObj.get("value", null);
      PerformanceCalendarInterface cl = factory.createPerformanceCalendar();
      cl.setScheduleId(scheduleId);
      cl.setValue(getRegistryValueContent(content, variableName, valueClass, allVarNames));
      performanceCalendarList.add(cl);
    }
    return performanceCalendarList;
  }
  
}
