package com.raldaro.nitro.wcf.data.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.wcf.data.handler.AdminDataLoadHandler;
import com.raldaro.nitro.wcf.data.handler.ValueMethodWrapper;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSourceHelper;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSourceType;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectEditableInterface;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasource.wcfdo.DataObjectImpl;
import com.raldaro.wcf.datasource.wcfdo.Handler;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This is the basic implementation of an Admin data object.
 */
public class AdminDataObjectImpl extends DataObjectImpl implements AdminDataObjectInterface
{
    private static final LogCategory CAT = LogCategory.getInstance(AdminDataObjectImpl.class);

    private Object mInstance;

    private Map<String, Object> mBasicContainer = new HashMap<String, Object>(4);

    /**
     * Stores a value that is used as the hashcode of this object instead of the default one.
     */
    private final int mHCode;

    private boolean mHasAnyPropertyValue = false;

    /**
     * Set once the construction is done; from then on, key properties can no longer be set.
     */
    private boolean mIsInitDone = false;

    /**
     * This is a copy of the <code>realId</code> property.
     */
    private String mRealId = null;

    /**
     * Stores the same hashcode so that we can then compare to see if this is the same object.
     */
    private int mOriginalSameHash = -1;

    /**
     * This basically holds all the information we need for this type.
     */
    private AdminDataTypeInfo mInfo = null;

    /**
     * Much more complex constructor. This one takes care of creating the uniqueId ...
     * @param type      The data type.
     * @param instance  The admin object we're working with.
     * @param container The container of this DataObject.
     * @param property  The property this holds.
     * @param index     The index.
     */
    public AdminDataObjectImpl(Type type, Object instance, DataObject container, Property property,
                               int index)
    {
        super(type, "foglight-5-admin", "foglight-5-admin");

        // This is a provisional uniqueId built from the type name; the "uniqueId" property set
        // below is built from parent, property and instance.
        setUniqueId(type.getName());

        boolean isComposite = false;

        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getType().getName());

        if (holder == null)
        {
            // Every type built here must be registered with the admin data source, since the type
            // info drives the id, properties and hash.
            throw new RuntimeException("Type " + type.getName() +
                " does not seem to be a valid type for admin ds");
        }

        mInfo = holder.getTypeInfo();

        isComposite = mInfo.isComposite();

        if ((instance == null) && !isComposite)
        {
            CAT.log("nullInstance", new Object[] { type.getName() });
        }

        setContainer(container, property);

        AdminDataUniqueIdPropertyHelper idHelper = mInfo.getUniqueIdHelper();

        String realUniqueId = "";

        // A child id is prefixed with its container's uniqueId, giving a path such as parent id +
        // "/" + property name + id part.
        if (idHelper.isUseParent() && (container != null))
        {
            if (container instanceof AdminDataObjectImpl)
            {
                // The local cache is read for an admin container because its uniqueId was stored
                // there by set.
                realUniqueId = (String) ((AdminDataObjectImpl) container).getBasicProperty("uniqueId");
            }
            else
            {
                realUniqueId = (String) container.get("uniqueId", null);
            }

            if (realUniqueId == null)
            {
                realUniqueId = "";
            }
        }

        if (idHelper.isUseProperty())
        {
            // Assumes a property was passed whenever the helper uses the property name; a null
            // property would throw here.
            realUniqueId += ("/" + property.getName());
        }

        try
        {
            realUniqueId += idHelper.getUniqueId(instance, index);

            set("uniqueId", realUniqueId, null);
        }
        catch (Exception e)
        {
            CAT.debug("Error trying to create a uniqueId", e);

            // An object without a uniqueId cannot be built; the cause is logged at debug level
            // only.
            throw new RuntimeException("Error due to creation of uniqueId");
        }

        List<AdminDataPropertyHelper> propCreators = mInfo.getPropertyCreators();

        if ((propCreators == null) || (propCreators.size() == 0))
        {
            // With no property creators, the instance is never stored, mIsInitDone stays false and
            // key properties remain settable.
            mHCode = setHashcodeByForceUniqueId();

            return;
        }

        // Properties must be filled before the hash is taken, because setHashcode and
        // getSameHashCode read key and "same" property values.
        setInstance(instance, propCreators, isComposite, type);

        String debugMessage = toString();

        CAT.debug2("Created the new AdminDataObject:\n" + debugMessage);

        mHCode = setHashcode();
        
        mOriginalSameHash = getSameHashCode();
        
        // From here on, set ignores writes to key properties, which keeps mHCode consistent with
        // the key values.
        mIsInitDone = true;
    }

    /**
     * Simple constructor. In this case, we do not create a uniqueId, that must be unique.
     * @param type     The Type. Mandatory.
     * @param instance The instance. Optional.
     */
    public AdminDataObjectImpl(Type type, Object instance)
    {
        super(type, "foglight-5-admin", "foglight-5-admin");

        if (instance == null)
        {
            setUniqueId(type.getName());
        }
        else
        {
            // The uniqueId is the type name followed by the instance hash, so two equal instances
            // get the same id.
            setUniqueId(type.getName() + instance.hashCode());
        }

        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getType().getName());

        mInfo = (holder == null) ? null : holder.getTypeInfo();

        // The hash is taken before setInstance, so here it depends on type, data source and
        // uniqueId only, not on property values.
        mHCode = setHashcodeByForceUniqueId();

        if ((instance == null) || (mInfo == null))
        {
            // Not much to do then :( This is usually a dummy object for convenience.
            mOriginalSameHash = getSameHashCode();

            mIsInitDone = true;

            return;
        }

        List<AdminDataPropertyHelper> propCreators = mInfo.getPropertyCreators();

        setInstance(instance, propCreators, mInfo.isComposite(), type);

        mOriginalSameHash = getSameHashCode();
        
        mIsInitDone = true;
    }

    /**
     * Simple constructor. At this point, we do not create a uniqueId, that must be unique.
     * @param type     The Type. Mandatory.
     * @param mapHolder The map that contains the elements we need.
     */
    public AdminDataObjectImpl(Type type, Map<String, Object> mapHolder)
    {
        super(type, "foglight-5-admin", "foglight-5-admin");

        // Keys set here are not blocked because mIsInitDone is still false.
        for (Map.Entry<String, Object> entry : mapHolder.entrySet())
        {
            set(entry.getKey(), entry.getValue(), null);
        }

        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getType().getName());

        mInfo = (holder == null) ? null : holder.getTypeInfo();

        mHCode = setHashcode();
        
        mOriginalSameHash = getSameHashCode();        
        
        mIsInitDone = true;
    }

    /**
     * Copy constructor. Every AdminDataObjectImpl value that is not already a TemporaryEditableAdminDataObject is
     * copied as an editable object.
     * @param source The object from which we get our information.
     * @param uniqueString A string to use in order to build the object's uniqueId.
     */
    protected AdminDataObjectImpl(AdminDataObjectImpl source, String uniqueString)
    {
        super(source.getType(), "foglight-5-admin", "foglight-5-admin");
        
        // The current time is used as the id only when the source has no instance or no readable
        // realId.
        String uniqueId = String.valueOf(System.currentTimeMillis());
        
        if (source.getInstanceObject() != null)
        {
	        try
	        {
	        	Object uniqueIdObject = source.get("realId", null);

	        	if (uniqueIdObject != null) {
	        		uniqueId = uniqueIdObject.toString();
	        	}
	        }
	        catch (Exception e)
	        {
	        	// ok that should not happen but at least let's not crash !
	        	CAT.debug2("This AdminObject does not have Id (" + source.getType().getName() + ")", e);
	        }
	        
	        mInstance = source.getInstanceObject();
        }

        TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getType().getName());

        mInfo = (holder == null) ? null : holder.getTypeInfo();
        
        Set<String> keys = (mInfo == null) ? null : mInfo.getKeys();

        if (keys != null)
        {
            for (String key : keys)
            {
            	if (key.equals("uniqueId")) {
            		// we know our uniqueId so let's make it clear we expect a different one because of our copy status !
            		set("uniqueId", source.get("uniqueId", null) + "_COPY_" + uniqueString, null);            		
            		
            	} else {
            		
	                Object nextValue = source.get(key, null);
	
	                // Nested admin objects are copied as editable ones; a copy that is already
	                // editable is shared as it is.
	                if (nextValue instanceof AdminDataObjectImpl && !(nextValue instanceof TemporaryEditableAdminDataObject))
	                {
	                    set(key, ((AdminDataObjectImpl) nextValue).makeEditable(), null);
	                }
	                else if (nextValue instanceof Collection)
	                {
	                    ArrayList<Object> myList = new ArrayList<Object>();
	
	                    myList.addAll((Collection<?>) nextValue);
	
	                    // Only the first element is checked; the list is converted as a whole when
	                    // that element is a non-editable admin object.
	                    if ((myList.size() > 0) && myList.get(0) instanceof AdminDataObjectImpl &&
	                        !(myList.get(0) instanceof TemporaryEditableAdminDataObject))
	                    {
	                        ArrayList<AdminDataObjectImpl> newList = new ArrayList<AdminDataObjectImpl>();
	
	                        for (Object item : myList)
	                        {
	                            // makeEditable returns null without write permission, so this list
	                            // may hold null entries.
	                            newList.add(((AdminDataObjectImpl) item).makeEditable());
	                        }
	
	                        set(key, newList, null);
	                    }
	                    else
	                    {
	                        set(key, nextValue, null);
	                    }
	                }
	                else
	                {
	                    set(key, nextValue, null);
	                }
            	}
            }
        }

        // set the hashcode of the temporary copy
        mHCode = (source.getType().getName() + uniqueId + " TmpEditable created at " + uniqueString).hashCode();
        
        // mIsInitDone is never set here, so key properties of a copy stay settable.
        setUniqueId(uniqueId);
    }

    /**
     * Little method returning true if a property has any property. This is mostly useful to check the existence of
     * composite objects.
     * @return TRUE if at least one property has a non-null value assigned to it, FALSE otherwise.
     */
    public boolean hasAnyPropertyValue()
    {
        return mHasAnyPropertyValue;
    }

    /**
     * The name "set" notwithstanding, this only computes a hash from type, data source and
     * uniqueId; it changes no state.
     */
    private int setHashcodeByForceUniqueId()
    {
        StringBuilder sBuilder = new StringBuilder();

        if (mInfo != null)
        {
            sBuilder.append("typeName: " + String.valueOf((mInfo.getName() + "\n")));
        }

        sBuilder.append("dataSourceType: " + String.valueOf(dataSourceType) + "\n");
        sBuilder.append("dataSourceId: " + String.valueOf(dataSourceId) + "\n");

        if (TypeSupport.hasProperty(getType(), "uniqueId"))
        {
            sBuilder.append("uniqueId: " + String.valueOf(getUniqueId()));
        }

        return sBuilder.toString().hashCode();
    }

	/**
	 * This is used to have ID to know if we have the same object ( in a way a
	 * different instance of it but that has all the same properties ).
	 * 
	 * @return Same hashcode.
	 */
    protected int getSameHashCode()
    {
        StringBuilder sBuilder = new StringBuilder();

        // The type name has no newline when mInfo is null, and unlike setHashcode it is still used
        // in that case.
        sBuilder.append("typeName: " + ((mInfo == null) ? getType().getName() : String.valueOf((mInfo.getName() + "\n"))));

        sBuilder.append("dataSourceType: " + String.valueOf(dataSourceType) + "\n");
        sBuilder.append("dataSourceId: " + String.valueOf(dataSourceId) + "\n");

        if (mInfo != null)
        {
            List<String> samePropertyList = mInfo.getSameProperties();

            if ((samePropertyList != null) && (samePropertyList.size() > 0))
            {
                for (String propertyName : samePropertyList)
                {
                	if (!TypeSupport.hasProperty(getType(), propertyName)) {

                		// A missing property is only logged; it adds nothing to the hash string.
                		if (mInfo.getNoWarningKeyProperties().contains(propertyName)) {
                            CAT.log("noPropForIdentity2", new Object[] { getType().getName(), propertyName});
                		} else {
                            CAT.log("noPropForIdentity", new Object[] { getType().getName(), propertyName });                			
                		}
                        
                	}
                	else {
	                	
                		Object o = get(propertyName, null);
                		
                		if (o == null)
                		{
                			sBuilder.append(propertyName + ": null\n");
                		}
                		else if (o instanceof Collection<?>)
	                	{
	                		sBuilder.append(propertyName + ": [");
	                		 
	                		for (Object o1 : (Collection<?>) o) {
		                		if (o1 instanceof AdminDataObjectImpl)                		
			                		sBuilder.append(((AdminDataObjectImpl) o1).getSameHashCode() + ", ");
		                		else if (o1 != null)
			                		sBuilder.append(o1.toString() + ", ");
		                	}
	                		
	                		sBuilder.append(" ]\n");
	                	} else {
	                		if (o instanceof AdminDataObjectImpl) {
	                			sBuilder.append(propertyName + ": " + ((AdminDataObjectImpl) o).getSameHashCode());
	                		} else {
	                			sBuilder.append(propertyName + ": " + o.toString());
	                		}
	                	}
                	}
                }
            }
        }

        return sBuilder.toString().hashCode();
	}

	private int setHashcode()
    {
        String hashCodeString = null;

        // Instance-less objects and data-source types are identified by uniqueId only.
        if ((mInstance == null) || (getType() instanceof AdminDataSourceType))
        {
            return setHashcodeByForceUniqueId();
        }

        // If we do not have a uniqueId, we should fall back with the instance hashcode.
        if ((mInfo == null) || !TypeSupport.hasProperty(getType(), "uniqueId"))
        {
            // Without type info or a uniqueId property, the identity falls back to the instance's
            // own hashCode.
            return mInstance.hashCode();
        }

        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("typeName: " + String.valueOf((mInfo.getName() + "\n")));

        sBuilder.append("dataSourceType: " + String.valueOf(dataSourceType) + "\n");
        sBuilder.append("dataSourceId: " + String.valueOf(dataSourceId) + "\n");

        List<String> keyPropertyList = mInfo.getKeyProperties();

        if ((keyPropertyList != null) && (keyPropertyList.size() > 0))
        {
            for (String propertyName : keyPropertyList)
            {
            	if (!TypeSupport.hasProperty(getType(), propertyName)) {
            		
            		if (mInfo.getNoWarningKeyProperties().contains(propertyName)) {
                        CAT.log("noPropForIdentity2", new Object[] { getType().getName(), propertyName});
            		} else {
                        CAT.log("noPropForIdentity", new Object[] { getType().getName(), propertyName });                			
            		}
                    
            	}
                else
                {
                    Object o = get(propertyName, null);

                    if (o == null)
                    {
                        sBuilder.append(propertyName + ": null\n");
                    }
                    else if (o instanceof Collection<?>)
                    {
                        long hashSum = 0;

                        for (Object o1 : (Collection<?>) o)
                        {
                            if (o1 != null)
                            {
                                // The sum is order-independent, so the same elements in another
                                // order give the same hash. The long may wrap, which keeps it
                                // deterministic.
                                hashSum += o1.toString().hashCode();
                            }
                        }

                        sBuilder.append(propertyName + ": " + hashSum + "\n");
                    }
                    else
                    {
                        sBuilder.append(propertyName + ": " + o.hashCode());
                    }
                }
            }

            sBuilder.append("uniqueId: " + get("uniqueId", null));

            hashCodeString = sBuilder.toString();
        }
        else
        {
            // Only uniqueId
            hashCodeString = (String) get("uniqueId", null);
        }

        return hashCodeString.hashCode();
    }

    protected String getLocalizedValue(Locale locale, String key, String defaultValue)
    {
        return defaultValue;
    }

    /**
     * Returns the instance object for this object. WARNING: This might be null!!
     * @return The instance object of this object.
     */
    public Object getInstanceObject()
    {
        return mInstance;
    }

    /**
     * For ease of use with utility methods. 
     * @param newtype The Type of the data object.
     * @return An AdminDataObjectImpl holding a null instance.
     */
    @Override
    public AdminDataObjectImpl createDataObject(Type newtype)
    {
        return new AdminDataObjectImpl(newtype, (Object) null);
    }
    
    public Date getEarliestDate()
    {
        return null;
    }

    @Override
    public String toString()
    {
        Map<String, Object> currentProperties = super.getPropertyValues();
        StringBuilder builder = new StringBuilder();
        builder.append("AdminDataObject of type: " + getType().getName() + "\n");
        for (Map.Entry<String, Object> entry : currentProperties.entrySet())
        {
            Object pValue = entry.getValue();
            builder.append(entry.getKey() + ": " + (pValue == null ? "null" : pValue.toString()) + "\t");
        }

        return builder.toString();
    }

    /**
     * Returns the value stored for the property in the local cache.
     * @param path The name of the property.
     * @return The object, if it was stored there.
     */
    public Object getBasicProperty(String path)
    {
        return mBasicContainer.get(path);
    }

    /**
     * We override that method to force the mBasicContainer as well.
     * @param path      The complete path of the property.
     * @param value     The value for the property.
     * @param timeRange The time range.
     */
    @Override
    public void set(String path, Object value, SpecificTimeRange timeRange)
    {
        // Key properties cannot be changed once the initialization is done.
        if (mIsInitDone && (mInfo != null))
        {
            List<String> keyProps = mInfo.getKeyProperties();

            if (keyProps.contains(path))
            {
                // Only used for the log message; the value is shown as a string, or as its
                // instance object when it is an admin object.
                Object valueObject = (value == null) ? "null" : value.toString();

                if ((value != null) && (value instanceof AdminDataObjectImpl))
                {
                    valueObject = ((AdminDataObjectImpl) value).getInstanceObject();
                }

                CAT.log("trySettingIllegalProp", new Object[] {path, valueObject, getType().getName()});

                return;
            }
        }

        Object myValue = value;

        if ((myValue != null) && (myValue instanceof Collection<?>))
        {
            // An empty collection is stored as null, and a non-empty one as a private ArrayList
            // copy, so later changes to the caller's collection are not seen.
            if (((Collection<?>) myValue).size() == 0)
            {
                myValue = null;
            }
            else
            {
                myValue = new ArrayList<Object>(4);

                ((ArrayList<Object>) myValue).addAll((Collection<?>) value);
            }
        }

        super.set(path, myValue, timeRange);

        if (path.equals("realId"))
        {
            // Assumes realId is always a String; any other type makes this cast throw after the
            // value has already been stored.
            mRealId = (String) myValue;
        }

        // The local cache mirrors every accepted set, so getBasicProperty can read values without
        // going through the superclass.
        mBasicContainer.put(path, myValue);
    }

    @Override
    public int hashCode()
    {
        return mHCode;
    }

    public int compareTo(DataObject o)
    {
        // The hashes are compared directly, so extreme values keep a consistent order.
        return Integer.compare(hashCode(), o.hashCode());
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }

        if (!(o instanceof AdminDataObjectImpl))
        {
            return false;
        }

        // Should be sufficient I guess...
        if (hashCode() == o.hashCode())
        {
            return true;
        }

        return false;
    }

    public AdminDataObjectEditableInterface getEditable()
    {
        if ((mInfo != null) && mInfo.hasSaver())
        {
            return makeEditable();
        }

        return null;
    }

    /**
     * Makes this AdminObject editable, if the user may write it.
     * @return A new TemporaryEditableAdminDataObject that can now be edited, or null without write permission.
     */
    protected TemporaryEditableAdminDataObject makeEditable()
    {
        ISecurityService iSecurityService = (ISecurityService) AdminDataSourceHelper.getService("securityService");

        SecurityHelper sHelper = new SecurityHelper(iSecurityService, Locale.getDefault());

        TemporaryEditableAdminDataObject returnObject = null;

        String objectUniqueId = null;

        // An object without a realId is always made editable; otherwise write permission on the
        // realId is checked.
        if ((mRealId == null) || sHelper.canWrite(mRealId))
        {
            returnObject = new TemporaryEditableAdminDataObject(this, mRealId);
        }
        else
        {
            CAT.debug("User has no write permission for the object with ID " + mRealId);
        }

        return returnObject;
    }

    public boolean isEditable()
    {
        return false;
    }

    
    /**
	 * Tests if this object is the same as the one passed as parameter.
	 * 
	 * @param obj The object to test with ( <code>AdminDataObject</code> )
	 * @return The result of the test ( TRUE or FALSE )
	 */
	public boolean isSame(Object obj)
	{
		if (obj instanceof TemporaryEditableAdminDataObject)
		{
			// An editable copy has no stored same-hash, so it is computed from its current values,
			// which means edits are detected.
			if (mOriginalSameHash == ((AdminDataObjectImpl) obj).getSameHashCode())
			{
				return true;
			}
		}
		else if (obj instanceof AdminDataObjectImpl)
		{
			if (mOriginalSameHash == ((AdminDataObjectImpl) obj).mOriginalSameHash)
			{
				return true;
			}
		}

		return false;
	}

	/**
     * Gets data by path and time range, as the data object does. Declared here so that it also
     * implements the typed get of AdminDataObjectInterface.
     *
     * @param path The path where to look.
     * @param timeRange The time range, or null.
     * @return The value found, or null.
     */
    @Override
    public Object get(String path, SpecificTimeRange timeRange)
    {
        return super.get(path, timeRange);
    }

	/**
     * Gets data by path only. This should not be used; calls are logged.
     *
     * @param <T> The type of object.
     * @param path The path where to look.
     * @return The object found ... or not... :)
     */
    @Deprecated
    public <T> T get(String path)
    {
        // How about we still make it work...
        CAT.debug("Call to deprecated method: AdminDataObjectImpl.get(path) with path: " + String.valueOf(path) + " type: " +
            getType().getName());

        return (T) get(path, null);
    }

    private void setInstance(Object instance, List<AdminDataPropertyHelper> propCreators, boolean isComposite, Type type)
    {
        // The first instance is kept; a later call does not replace it.
        if (mInstance == null)
        {
            mInstance = instance;
        }

        for (AdminDataPropertyHelper helper : propCreators)
        {
            String propertyName = helper.getPropertyName();

            try
            {
                Object value = null;

                if (isComposite) // Different way of getting values.
                {
                    String systemProperty = helper.getSystemPropertyName();

                    // A blank system-property name means the value comes from the named service
                    // instead.
                    if ((systemProperty == null) || systemProperty.trim().equals(""))
                    {
                        Object service = mInfo.getServiceReference().get(helper.getServiceName());

                        value = helper.getObjectForProperty(this, getType().findProperty(propertyName), null, service);
                    }
                    else
                    {
                        Method handlerMethod = helper.getHandlerMethod();

                        if (handlerMethod == null)
                        {
                            value = System.getProperty(systemProperty);
                        }
                        else
                        {
                            // The handler method is static; it gets the system property value as a
                            // String, which may be null.
                            value = handlerMethod.invoke(null, System.getProperty(systemProperty));
                        }
                    }
                }
                else
                {
                    value = helper.getObjectForProperty(this, getType().findProperty(propertyName), instance);
                }

                if (value != null)
                {
                    // Set before the type checks, so a handler or wrapper value also counts as a
                    // value.
                    mHasAnyPropertyValue = true;
                }

                if (value instanceof ValueMethodWrapper)
                {
                    ValueMethodWrapper wp = (ValueMethodWrapper) value;

                    Object handler = getHandler();

                    if (handler instanceof AdminDataLoadHandler)
                    {
                        ((AdminDataLoadHandler) handler).addHandler(propertyName, wp);
                    }
                    else
                    {
                        Map<String, ValueMethodWrapper> myMap = new HashMap<String, ValueMethodWrapper>(4);

                        myMap.put(propertyName, wp);

                        // This happens only when no load handler exists yet; the new one is
                        // installed by setHandler below.
                        handler = new AdminDataLoadHandler(myMap);
                    }

                    setHandler((Handler) handler);
                }
                else if (value instanceof Handler)
                {
                    Object handler = getHandler();

                    if (handler instanceof AdminDataLoadHandler)
                    {
                        ((AdminDataLoadHandler) handler).setOtherHandler(propertyName, (Handler) value);
                    }
                    else
                    {
                        Map<String, ValueMethodWrapper> myMap = new HashMap<String, ValueMethodWrapper>(4);

                        handler = new AdminDataLoadHandler(myMap);

                        ((AdminDataLoadHandler) handler).setOtherHandler(propertyName, (Handler) value);
                    }

                    setHandler((Handler) handler);
                }
                else
                {
                    set(propertyName, value, null);
                }
            }
            catch (Exception e)
            {
                // A failing property is logged and skipped, so the object is still built with the
                // property left unset.
                CAT.log("propertyCreationError1", propertyName, e);
            }
        }
    }
    
    protected void setExceptionOnUnmodifieableProp(boolean excOnUnmodifiable)
    {
        // Only direct values are visited; editable objects inside collections are not reached.
        for (Object value : mBasicContainer.values())
        {
            if (value instanceof TemporaryEditableAdminDataObject)
            {
                ((TemporaryEditableAdminDataObject) value).setExceptionOnUnmodifiable(excOnUnmodifiable);
            }
        }
    }
}
