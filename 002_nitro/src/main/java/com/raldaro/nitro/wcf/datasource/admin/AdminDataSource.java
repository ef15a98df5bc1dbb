/*
 * Serves admin data to the data framework. The constructor first builds the shared type map and
 * the root type, then copies each configuration entry onto bean properties of this object. Type
 * lookups check the root type, then the static map, then the helper's basic types. Deletion,
 * validation, saving and object creation look up a per-type info object from AdminDataSourceHelper
 * by type name and hand the work to it. Unique ids of the form /prefix/id are split apart: the
 * prefix picks an id handler that loads the raw object, and createDataObject wraps that object
 * using the real type that the info resolves.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.nitro.wcf.data.AdminDataType;
import com.raldaro.nitro.wcf.data.handler.ResolveUniqueIdHandler;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.AdminDataTypeInfo;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.util.ClientHelper;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectEditableInterface;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.AdminDataSourceInterface;
import com.raldaro.nitro.wcf.interfaces.AdminTypeInterface;
import com.raldaro.nitro.wcf.interfaces.exception.AdminDataSourceException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.NoPropertyException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.datasource.NoMethodException;
import com.raldaro.nitro.wcf.interfaces.exception.datasource.NoSaverException;
import com.raldaro.nitro.wcf.interfaces.util.AdminDataSourceUtility;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.datasource.DataSource;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;

/**
 * Admin DataSource
 * 
 */
public class AdminDataSource extends AdminDataSourceServiceManager implements DataSource, AdminDataSourceInterface
{
    /** log category */
    private static final LogCategory CAT = LogCategory.getInstance(AdminDataSource.class);
    
    /**
     * Set by initTypes during construction. It stays null if that initialization fails, and then
     * getType("AdminRoot") returns null instead of throwing.
     */
    private Type mRootType = null;
    /**
     * Static, so every instance shares it. Each constructor call replaces it with the map built by
     * initMainTypeMap, and getTypes and resolveUniqueId read whichever map was installed last.
     */
    private static Map<String,Type> sTypeMap = new HashMap<String,Type>(4);
        

    public AdminDataSource(String instanceId,
                           Map<String,String> properties)
    {
        setId(instanceId);
        
        // Types are built before properties are applied. Failures here are only logged, so
        // construction continues with whatever the fields then hold.
        initTypes();

        for (Map.Entry<String,String> entry : properties.entrySet())
        {
            try
            {
                // Each configuration key is used as a bean property name on this object, with
                // commons-beanutils converting the string value. For example, key "foo" with value
                // "bar" goes through setFoo. A failing entry is logged and the remaining entries
                // are still applied.
                BeanUtils.setProperty(this,entry.getKey(),entry.getValue());
            }
            catch (IllegalAccessException e)
            {
                CAT.log("initializationFailure1", String.valueOf(entry), e);
            }
            catch (InvocationTargetException e)
            {
                CAT.log("initializationFailure2", String.valueOf(entry), e);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public String getDataSourceType()
    {
        return AdminDataSourceType.DATASOURCE_TYPE;
    }

    public void close()
    {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    public Type getType(String name) throws DataSourceException
    {
        try
        {
            // The root type comes from the instance field before the shared map is consulted. A
            // null name makes equals throw, and the catch below wraps that as a
            // DataSourceException.
            if (name.equals("AdminRoot"))
            {
                return mRootType;
            }

            Type t = sTypeMap.get(name);
            if (t == null)
            {
                // Names missing from the main map fall back to the basic types that the helper
                // provides.
                t = AdminDataSourceHelper.getBasicType(name);
            }

            if (t != null)
            {
                return t;
            }       
        }
        catch (Exception e)
        {
            CAT.debug("Exception trying to retrieve the type", e);
            // Any lookup failure becomes a DataSourceException that wraps its cause, so callers
            // see only one exception type.
            throw new DataSourceException(e);
        }
    
        // Reached only when neither the map nor the helper knows the name.
        throw new DataSourceException("Type named \"" + name + "\" is not found.");
        
    }

    /**
     * Swallows lookup failures and returns null, so getTypes and getRootNode can receive a null
     * root type.
     */
    protected Type getRootType()
    {
        try
        {
            return getType("AdminRoot");
        }
        catch (Exception e)
        {
            CAT.debug("getRootType threw an exception", e);
        }
        return null;
    }
    

    /**
     * {@inheritDoc}
     */
    public void deleteDataObject(AdminDataObjectInterface deletingObject)
                                                             throws NullPointerException,
                                                                    NoSaverException,
                                                                    NoMethodException,
                                                                    SaveException,
                                                                    AdminDataSourceException
    {
        // Wraps the single object in a one-element set, so single deletion takes the same saver
        // path as bulk deletion.
        Set<AdminDataObjectInterface> deletingObjects = new HashSet<AdminDataObjectInterface>(1);
        deletingObjects.add(deletingObject);
        deleteDataObjects(deletingObjects);       
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDataObjects(Set<AdminDataObjectInterface> deletingObjects)
                                                             throws NullPointerException,
                                                                    NoSaverException,
                                                                    NoMethodException,
                                                                    SaveException,
                                                                    AdminDataSourceException

    {
        // A null or empty set is reported as a NullPointerException rather than treated as a
        // no-op.
        if ((deletingObjects == null)||(deletingObjects.size() == 0))
        {
            throw new NullPointerException(" No deleting object passed");
        }
        
        // Only the first element's type chooses the saver, and the whole set is then handed to
        // that one type's info. In a HashSet, "first" is whatever the iteration order gives.
        AdminDataObjectInterface deletingObject = (AdminDataObjectInterface)deletingObjects.toArray()[0];
        String typeName = deletingObject.getType().getName();
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(typeName);
        
        AdminDataTypeInfo info = (holder == null) ? null :holder.getTypeInfo();
        
        if ((info != null)&&(info.hasSaver()))
        {
            info.delete(deletingObjects);
        }
        else
        {
            // Thrown when there is no holder, no info or no saver. The saver name is null when the
            // info is missing.
            throw new NoSaverException(typeName,(info == null) ? null: info.getSaverName());    
        }                                          
    }

    /**
     * {@inheritDoc}
     */
    public AdminDataObjectEditableInterface createNewEditableObject(String typeName) throws DataSourceException
    {
        // For an unknown name, getType throws a DataSourceException before the info lookup runs.
        Type t = getType(typeName);
        AdminDataTypeInfo info = AdminDataSourceHelper.getTypeInstanceInfo(typeName).getTypeInfo();
        return info.createNewEditableObject(t);
    }

    /**
     * {@inheritDoc}
     */
    public boolean validateDataObject(AdminDataObjectEditableInterface validatingObject) throws Exception
    {
        // The cast requires the temporary editable implementation, and any other implementation
        // throws ClassCastException.
        TemporaryEditableAdminDataObject vObj = (TemporaryEditableAdminDataObject)validatingObject;
        String typeName = vObj.getType().getName();
        try
        {
            AdminDataTypeInfo info = AdminDataSourceHelper.getTypeInstanceInfo(typeName).getTypeInfo();
            // The return value of validate is ignored. Only a NoSaverException maps to false; any
            // other exception propagates to the caller.
            info.validate(vObj);
        }
        catch (NoSaverException e)
        {
            CAT.debug("No saver for the type " + typeName, e);
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean validateField(String typeName,
                                 String fieldName,
                                 Object value) throws Throwable
    {
        
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(typeName);
        
        // Blank field names are rejected before the holder is checked, so an unknown type with a
        // blank field still throws NoPropertyException.
        if ((fieldName == null)||(fieldName.trim()).equals(""))
        {
            throw new NoPropertyException(typeName);
        }
        
        if (holder == null)
        {
            CAT.debug("type: " + typeName + " does not have type info holder and can not be validated");
            return false;
        }
        
        AdminDataTypeInfo info = holder.getTypeInfo();
        
        if ( info == null)
        {
            CAT.debug("type: " + typeName + " does not have type info and can not be validated");
            return false;
        }
        
        // The type's info decides validity for the single named field.
        return info.validateField(fieldName, value);
     }

    /**
     * {@inheritDoc}
     */
    public boolean validateFields(String typeName,
                                  String[] fieldNames,
                                  DataObject value) throws Throwable
    {
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(typeName);
        if (holder == null)
        {
            CAT.debug("type: " + typeName + " does not have type info holder and can not be validated");
            return false;
        }
        
        AdminDataTypeInfo info = holder.getTypeInfo();
        
        if ( info == null)
        {
            CAT.debug("type: " + typeName + " does not have type info and can not be validated");
            return false;
        }
        
        // Unlike validateField, a missing holder or info returns false here before the empty field
        // list is checked.
        if ((fieldNames == null)||(fieldNames.length == 0))
        {
            throw new NoPropertyException(typeName);
        }
        
        return info.validateFields(fieldNames, value);
    }

    /**
     * {@inheritDoc}
     */
    public DataObject saveDataObject(AdminDataObjectEditableInterface editableObj) throws NullPointerException,
                                                                                          NoSaverException,
                                                                                          NoMethodException,
                                                                                          LicensingException,
                                                                                          SaveException,
                                                                                          AdminDataSourceException

    {
        if (editableObj == null)
        {
           throw new NullPointerException();
        }
        // Has the same cast requirement as validateDataObject. The type's info performs the save
        // and returns the resulting DataObject.
        TemporaryEditableAdminDataObject savingObject = (TemporaryEditableAdminDataObject)editableObj;
        String typeName = savingObject.getType().getName();
        
        AdminDataTypeInfo info = AdminDataSourceHelper.getTypeInstanceInfo(typeName).getTypeInfo();
        return info.save(savingObject);
            
        

    }
    /**
     * {@inheritDoc}
     */
    public DataObject createSimpleDataObject(Object obj,
                                             Type type)
    {
        // Simple instances skip the real-type resolution that createDataObject performs.
        return AdminDataSourceHelper.getSimpleAdminInstance(type,obj);
    }
    
   
    /**
     * {@inheritDoc}
     */
    public DataObject createDataObject(Object obj,
                                       Type type)
    {
        // Has no container and no property, and uses index -1.
        return createDataObject(obj,type,null,null,-1);
    }

     /**
     * {@inheritDoc}
     */
    public DataObject createDataObject(Object obj,
                                       Type type,
                                       DataObject container,
                                       Property property,
                                       int index)
    {
        // The root type always yields a newly built root node and ignores obj. The type argument
        // must be non-null.
        if(type.getName().equals("AdminRoot"))
        {
            return getRootNode();
        }
        
        
        // Objects that are already DataObjects are returned as they are, whatever type was
        // requested.
        if ((obj!= null)&&(obj instanceof DataObject))
            return (DataObject)obj;

                
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(type.getName());
        AdminDataTypeInfo info = (holder == null) ? null :holder.getTypeInfo();
        
        
        if (info == null)
            return null;
       
        // findRealInfo maps the raw object to the info for its actual type, which may differ from
        // the requested type. The object is then built with the Type looked up under that info's
        // name.
        info = info.findRealInfo(obj);
        
        if (info == null)
           return null;       
         
        try
        {
            Type newType = getType(info.getName());
            return info.createDataObjectForType(newType,container,property,obj,index);
        }
        catch (Exception e)
        {
            CAT.debug("Exception trying to get type " + info.getName() 
                            +" as real type of " + type.getName(), e);
            // A failed type lookup or creation returns null, just as the missing-info cases above
            // do.
            return null;
        }
        
    }

    /**
     * Get the types
     * @return the types that can be constructed in assembly data set
     */
    protected Collection<Type> getTypes()
    {
        // getRootType's result, possibly null, goes into a set, so a root type that also appears
        // in the map is listed once.
        Set<Type> allTypes = CollectionFactory.getSet();
        allTypes.add(getRootType());
        allTypes.addAll(sTypeMap.values());     
        return allTypes;
    }

    /**
     * {@inheritDoc}
     */
    public Collection<DataObject> getTypeInstances(Type type)
    {
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(type.getName());
        // Types without instance info cannot be enumerated and get an empty list.
        if ((holder == null) ||(!holder.hasInstanceInfo()))
            return Collections.emptyList();
        
        try
        {
            if (holder.isRootProperty())
            {
                // Root-property types read their instances from the named property of a newly
                // built root node.
                return (Collection<DataObject>)getRootNode().get(holder.getRootPropertyName(), null);
            }
            Method m = holder.getMethod();
            // The declaring class needs an accessible no-argument constructor for newInstance to
            // succeed.
            Class c = m.getDeclaringClass();
            // invoke the no-argument method on a fresh instance of its declaring class
            Object o = c.newInstance();
            Object returnObject = m.invoke(o,(Object[])null);
            return (Collection<DataObject>)returnObject;
        }
        catch (Exception e)
        {
          // Any failure here is logged at debug level and gives an empty list. That covers
          // reflection errors, instantiation errors and a result that is not a Collection.
          CAT.debug("Exception trying to get instances for type " + type.getName(), e);
          return Collections.emptyList();
        }
    }

    /**
     * Get the root DataObject
     * @return the root DataObject
     */
    public DataObject getRootNode()
    {
        // Each call builds a new root object with uniqueId "/AdminRoot", and the helper then fills
        // in its contents.
        Map<String, Object> pmap = new HashMap<String, Object>(4);
        pmap.put("uniqueId","/AdminRoot");
        AdminDataObjectImpl rootNode = new AdminDataObjectImpl(getRootType(),pmap);
        AdminDataSourceHelper.updateRootObject(rootNode);
        return rootNode;
    }
    
    /**
     * Get the DataObject based on AdminTypeInterface and String
     * @param type the type interface
     * @param realId the id for the object
     * @return the DataObject corresponding to the input information
     * @throws DataSourceException when problems getting the data
     */
    public DataObject getDataObject(AdminTypeInterface type,
                                    String realId) throws DataSourceException
    {
        // Both a null id and a type without info raise a DataSourceException.
        if (realId == null)
        {
            throw new DataSourceException("Can not get DataObject for type " + String.valueOf(type));
        }
        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(type.getName());
        
        AdminDataTypeInfo info = (holder == null) ? null :holder.getTypeInfo();
        if (info == null)
        {
            throw new DataSourceException("Can not get DataObject for type " + String.valueOf(type));
        }
        
        // The constant string is the same kind of prefix that resolveUniqueId extracts, so both
        // lookup paths meet in the private overload.
        String constantString = info.getConstantString();
        return getDataObject(constantString,realId,type);
        
    }

     /**
     * Get the DataObject based on the String and the AdminTypeInterface
     * @param constantString the constant string 
     * @param realId the real id
     * @param type the interface for the type
     * @return the DataObject
     * @throws DataSourceException when problems getting the data
     */
    private DataObject getDataObject(String  constantString,
                                     String  realId,
                                     Type    type) throws DataSourceException
    {
        if (constantString == null)
        {
            CAT.log("noHandler","null constant string");
            // A null prefix is logged and rejected.
            throw new DataSourceException("No handler defined for this " + type.getName());
        }
      
        // The prefix selects a handler that turns the real id into a raw object.
        ResolveUniqueIdHandler uIdHandler = AdminDataSourceHelper.resolveUniqueId(constantString);
        if (uIdHandler == null)
        {
            // the topology and registry date range ids have no handler and are not logged
            if (!(constantString.equals("topology_property"))
                    &&!(constantString.equals("registry_registry_daterangelookuppath")))
            {
                CAT.log("noHandler",constantString);
            }
            // All missing-handler cases throw; the two listed prefixes are only exempt from
            // logging.
            throw new DataSourceException("No Id handler for "+constantString);
        }
      
        Object obj = null;
        try
        {
            obj = uIdHandler.getObjectFromRealId(realId);
        }
        catch (Exception e)
        {
            // Handler failures are wrapped without being logged here.
            throw new DataSourceException(e);
        }
        
        // An id that resolves to no object is logged and yields null, not an exception.
        if (obj == null)
        {
            CAT.log("noObject",new Object[]{uIdHandler.getTypeName(), realId});
            return null;
        }
        
        // When no type is given, as on the resolveUniqueId path, the handler's type name decides.
        // Admin types go through createDataObject, so root handling and real-type resolution
        // apply; other types are wrapped directly with index 0.
        Type mtype = type;
        if (mtype == null)
        {
            mtype = getType(uIdHandler.getTypeName());
        }
        if (mtype instanceof AdminDataType)
        {
            AdminDataType adminDType = (AdminDataType)mtype;
            return createDataObject(obj,adminDType,null, null,-1);
        }
        else
        {
            return new AdminDataObjectImpl(mtype,obj,null, null, 0);
        }
    }

      /**
     * {@inheritDoc}
     */
    public DataObject resolveUniqueId(String uniqueId, SpecificTimeRange specificTimeRange) throws DataSourceException
    {
        
        DataObject returnObject = null;
        
        try
        {
           if (uniqueId == null)
           {
            CAT.debug("uniqueId was null");
            throw new DataSourceException("UniqueId was null");
           }
           
           // The home id is matched after trimming and maps to the AdminHomeData type from the
           // shared map.
           if (uniqueId.trim().equals("/admin_home"))
           {
               return createDataObject(null,sTypeMap.get("AdminHomeData"), null, null, -1);           	
           }
           
           // The search starts at index 1 to skip the leading character. For "/user/42", myIndex
           // is 5, the prefix is "user" and the real id is "42".
           int myIndex = uniqueId.indexOf("/", 1);
           if (myIndex==-1)
           {
               // Ids without a second slash are rejected. Those containing "_COPY_" get their own
               // message, because editable copies are not rebuilt from an id.
               if (uniqueId.indexOf("_COPY_") != -1)
               {
                   CAT.debug("Editable Object won't be recreated (uniqueId="+uniqueId+")");
                   throw new DataSourceException("Editable object can not be recreated (uniqueId="+uniqueId+")");
               }
               
               CAT.log("incorrectId",uniqueId);
               throw new DataSourceException("Can not resolve for uniqueId="+uniqueId);
           }
           
           String startSuff = uniqueId.substring(1, myIndex);
           
           String realUId = uniqueId.substring(myIndex+1);

           // Only one level is supported: "/a/b/c" leaves the real id "b/c" and is rejected.
           if (realUId.contains("/"))
           {
               CAT.debug("Can not handle this ID " + uniqueId + " due to sub ID not yet handled");
               throw new DataSourceException("Can not resolve for uniqueId="+uniqueId+" due to incorrect format of Id");
           }
           
           return getDataObject(startSuff,realUId,null);
           
        }
        catch (DataSourceException de)
        {
            // DataSourceExceptions pass through unchanged. Anything else, including runtime errors
            // from handlers or helpers, is wrapped.
            throw de;
        }
        catch (Throwable e)
        {
            throw new DataSourceException(e);
        }       
    }
    
    private  void initTypes()
    {
        try
        {
            // Replaces the static map for all instances. The root type is derived from the new
            // map, so it has to come second. On failure both fields keep their earlier values.
            sTypeMap = AdminDataSourceHelper.initMainTypeMap();
            mRootType = AdminDataSourceHelper.initRootType(sTypeMap);
        }
        catch (Exception e)
        {
            CAT.log("errorInitializingTypes",String.valueOf(e),e);
        }
    }    
    
    public com.raldaro.nitro.model.topology.DataObject getTopologyObject(TopologyType t)
    {
        // The topology service comes from the superclass, and the new object is named after the
        // topology type.
        com.raldaro.nitro.model.topology.DataObject dObject = getTopologyService().createDataObject(t);
        dObject.setName(t.getName());
        return dObject;
    }  
    
    /**
	 * {@inheritDoc}
	 */
	public AdminDataSourceUtility getUtility()
	{
		// Returns a new helper on every call.
		return new ClientHelper();
	}//end of method getUtility
    
}
