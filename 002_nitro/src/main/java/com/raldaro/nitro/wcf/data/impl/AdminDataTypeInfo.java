package com.raldaro.nitro.wcf.data.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSourceHelper;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectEditableInterface;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.nitro.wcf.interfaces.exception.datasource.NoSaverException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Holds one type definition read from admin.xml: its properties, keys, children, saver and flags.
 * Several lookups go through AdminDataSourceHelper by type name, so those results depend on what
 * that registry holds at call time.
 */
public class AdminDataTypeInfo
{
	private static final LogCategory CAT = LogCategory.getInstance(AdminDataTypeInfo.class);

	// stored the name of this object
	private String mTypeName;
	private boolean mIsAbstract = false;
	private boolean mIsReloadable = false;
	private boolean mIsPublic = true;
	//we found co-relation between the real class used with the class specified in the admin.xml file.
	private Class	realInstanceClass = null;
	// stores properties declared for this object
	private List<AdminDataPropertyHelper> mPropertyCreators = null;
	
	// stores properties inherited from mAdminSuperType
	private List<AdminDataPropertyHelper> mPropertyCreatorsFromSuper = null;
	
	/**
	 * Cache of own properties followed by inherited ones. It is reset to null by
	 * setPropertyCreators so the next getPropertyCreators call rebuilds it.
	 */
	private List<AdminDataPropertyHelper> mCombinedPropertyCreators = null;
	private Map<String,Object>	mAbstractProperties = new HashMap<String,Object>(4); // name->value

	/**
	 * Built once by getKeys and never reset, so property changes made after the first getKeys call
	 * are not reflected.
	 */
	private Set<String> mKeys = null;
	
	// mapping instance name to list of children
	private Map<String,List<String>> mChildrenMap = new HashMap<String,List<String>>(4);

	//name of the super admin type
	private String mAdminSuperType = null;
	
	/** used to specify the instance class that this type info is for. */
	private Class mInstanceClass;
    
	private String mConstantString;
	private final boolean mIsAdminType;
	
	private boolean mSearchSubClass = true;
	private String mKeySortingField = "name";
	
	/** the AdminDataUniqueIdPropertyHelper for this type */
	private AdminDataUniqueIdPropertyHelper mUniqueIdHelper = null;
	
	private boolean mHasSaver = false;
	private String mSaverName = null;
	private String mValidatorType = null;
	private AdminObjectSaver mSaver = null;
	private boolean mSetInstanceOnCreate = false;	
	private boolean mIsComposite = false;
	
	// stores services that this type's data source requires.
	private HashMap<String,Object> mServiceMap = new HashMap<String,Object>(4);
	private Set<String> mUnmodifiableProperties = new HashSet<String>(1);
	
	private List<String> mKeyProperties = new ArrayList<String>(4);
	private List<String> mNowarningkeyProperties = new ArrayList<String>(4);
	private List<String> mSameProperties = new ArrayList<String>(4);
	
	
	private int mFileId;
	
	private boolean mBasicType = false;
	
	/**
	 * create a new AdminDataTypeInfo to hold information about an object read from
	 * the admin.xml file
	 * @param typeName the name of this object type
	 * @param typeClass the instance java object class used by this object type
	 */
	public AdminDataTypeInfo(String typeName, Class typeClass)
	{
		// Types built through this constructor count as admin types.
		this(typeName,typeClass,true);
	}
	
	/**
	 * create a new AdminDataTypeInfo to hold information about an object
	 * read from the admin.xml file
	 * @param typeName the name of this object type
	 * @param typeClass the instance java object class used by this object type
	 * @param isAdminType true for an offical AdminDataTypeInfo, false for
	 * something created by the system
	 */
	public AdminDataTypeInfo(String typeName, Class typeClass, boolean isAdminType)
	{
		setName(typeName);
		setInstanceClass(typeClass);
		mIsAdminType = isAdminType;
	}


	public void setName(String typeName)
	{
		mTypeName = typeName;
	}
	
	/**
	 * get the type name of this type info
	 * @return the name used to describe this type in the definition
	 */
	public String getName()
	{
		return mTypeName;
	}

	
	// set the super type for this data type. 
	// This is a private method used only for the initializing.
	private void setSuperType(String stype) {
		mAdminSuperType = stype;
	}
	
	
	/**
	 * Method to set a super type to this type
	 * @param type  AdminDataTypeInfo  the super type
	 */
	public void setSuperType(AdminDataTypeInfo type){

		
		// Only the super type's name is kept. Its property list is copied now, so properties the
		// super type gains later are not seen here.
		setSuperType(type.getName());
		
		// when we set a super type, we need to update mPropertyCreatorsFromSuper list
		mPropertyCreatorsFromSuper = type.getPropertyCreators();
		// A unique id helper set on this type takes priority. The inherited one fills in only when
		// none is set yet.
		if ( getUniqueIdHelper() == null) {
			setUniqueIdHelper(type.getUniqueIdHelper());
		}
	}

	/**
	 * Get the super type of this type
	 * @return the name of the super type, or null if a super type hasn't been specified
	 */
	public String getSuperType(){
		return mAdminSuperType;
	}
	
	
	/**
	 * set if this type may be reloaded if the underlying data is changed.
	 * @param isReloadable
	 */
	public void setReloadable(Boolean isReloadable) {
		// Auto-unboxing: passing a null Boolean throws NullPointerException.
		mIsReloadable = isReloadable;
	}
	
	/**
	 * tells if this type may be reloaded
	 * @return true if this type may be
	 */
	public boolean isReloadable() {
		return mIsReloadable;
	}


	public void setSearchSubClass(boolean searchSubClass) {
		mSearchSubClass = searchSubClass;
	}
	
	public boolean searchSubClass() {
		return mSearchSubClass;
	}
	
	public AdminDataUniqueIdPropertyHelper getUniqueIdHelper() {
		return mUniqueIdHelper;
	}
	
	public String getKeySortingField(){
		return mKeySortingField;
	}
	public void setKeySortingField(String keySortingField){
		// Null or blank input is ignored and the default "name" is kept.
		if(keySortingField != null && !keySortingField.trim().equals("")){
			mKeySortingField = keySortingField;
		}
	}
	/**
	 * @return the isAbstract
	 */
	public boolean isAbstract() {
		return mIsAbstract;
	}

	/**
	 * @param isAbstract the isAbstract to set
	 */
	public void setAbstract(boolean isAbstract) {
		this.mIsAbstract = isAbstract;
	}

	/**
	 * @return the isPublic
	 */
	public boolean isPublic() {
		return mIsPublic;
	}

	/**
	 * @param isPublic the isPublic to set
	 */
	public void setPublic(boolean isPublic) {
		this.mIsPublic = isPublic;
	}
	
	/**
	 * Get the real class which is instance of the type name specification.
	 * @return Class
	 */
	public Class getRealInstanceClass() {
		return realInstanceClass;
	}
	
	/**
	 * Set the real instance class of the type specified in the admin.xml
	 * @param realInstanceClass
	 */
	public void setRealInstanceClass(Class realInstanceClass) {
		this.realInstanceClass = realInstanceClass;
	}
	
	/** 
	 * set a List of AdminDataPropertyCreators.
	 * 
	 * @param propertyCreators list of properties to replace the current list
	 */
	public void setPropertyCreators(List<AdminDataPropertyHelper> propertyCreators) {
		this.mPropertyCreators = propertyCreators;
		mCombinedPropertyCreators = null;
	}
	
	public List<AdminDataPropertyHelper> getPropertyCreators() {
		// Own properties come first. A super property is added only when no own property has the
		// same name, so subtypes override by name. For example, own [a, b] with super [b, c] gives
		// [a, b, c], and b comes from this type.
		if (mCombinedPropertyCreators == null) {
			
			mCombinedPropertyCreators = new ArrayList<AdminDataPropertyHelper>(4);
			if (mPropertyCreators != null)
				mCombinedPropertyCreators.addAll(mPropertyCreators);
			
			ArrayList<String> currentPropNameList = new ArrayList<String>();
			if (mCombinedPropertyCreators.size() > 0){
				AdminDataPropertyHelper hp = null;
				Iterator<AdminDataPropertyHelper> i = mCombinedPropertyCreators.iterator();
				while (i.hasNext()){
					hp = i.next();
					currentPropNameList.add(hp.getPropertyName());
				}
			}
			
			if (mPropertyCreatorsFromSuper != null){
				AdminDataPropertyHelper hp = null;
				Iterator<AdminDataPropertyHelper> i = mPropertyCreatorsFromSuper.iterator();
				while (i.hasNext()){
					hp = i.next();
					if (!(currentPropNameList.contains(hp.getPropertyName()))){
						mCombinedPropertyCreators.add(hp);
					}
				}
			}			
		}
		return mCombinedPropertyCreators;
	}
	
	/**
	 * get the set of property names for this type
	 * @return the set of property names for this type
	 */
	public Set<String> getKeys() {

		if(null == mKeys)
		{
			// TreeSet keeps the names sorted and drops duplicates.
			mKeys = new TreeSet<String>();
			
			Iterator<AdminDataPropertyHelper> i =getPropertyCreators().iterator();
			while(i.hasNext())
			{
				AdminDataPropertyHelper pp = i.next();
				mKeys.add(pp.getPropertyName());
			}
		}
		return Collections.unmodifiableSet(mKeys);
	}
	
	/**
	 * Method used when a type is created by a constant value, such as a constant server resource
	 * @return String name of the constant
	 */
	public String getConstantString() {
		return mConstantString;
	}

	/**
	 * Method used when a type is created by a constant value, such as a constant server resource
	 * @param constantString name of the constant
	 */
	public void setConstantString(String constantString) {
		mConstantString = constantString;
	}

	/**
	 * Set the child type for child types used in the admin.xml
	 * @param instanceClassName
	 * @param childType
	 */
	public void setChild(String instanceClassName, String childType)  {
		// Children are grouped by instance class name. Adding the same child twice stores it
		// twice.
		List<String> childrenList = mChildrenMap.get(instanceClassName);
		if (childrenList == null)
			childrenList = new ArrayList<String>();
		childrenList.add(childType);
		mChildrenMap.put(instanceClassName,childrenList);
	}

	/**
	 * Get the list of Properties which should be shared with a parent admin type.
	 * If no share properties are defined, it will return an empty list.
	 * @return the list of properties
	 */
	public List<String> getSameProperties() {
		return mSameProperties;
	}

	/**
	 * Set the list of properties which will be used by parent types.
	 * Split them if multiple and trim them
	 * @param propertyList
	 */
	public void setSameProperties(String propertyList) {

		// If propertyList is null, the tokenizer throws NullPointerException.
		StringTokenizer tknzer = new StringTokenizer(propertyList, ",");
		String tkn = null;		
		if (tknzer.hasMoreTokens())
			tkn = tknzer.nextToken().trim();
		else
			tkn = propertyList;
		

		// "ALL" is compared only against the first token. The result is null rather than an empty
		// list, so callers must handle null.
		if (!tkn.equals("ALL")){
			mSameProperties = new ArrayList<String>();
			// Collection stops at the first blank token. For example, "a, ,b" gives [a].
			while(tkn != null && !tkn.trim().equals("")){
				mSameProperties.add(tkn);
				if (!tknzer.hasMoreTokens())
					break;
				tkn = tknzer.nextToken().trim();
			}
			
			//add the same properties from superType
			if(getSuperType() != null) {
				TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getSuperType());
				if (holder != null) {
					AdminDataTypeInfo sType = holder.getTypeInfo();
					List<String> superSameProperties = sType.getSameProperties();
					if(superSameProperties != null) {
						for(String propName : superSameProperties){
							if(!mSameProperties.contains(propName))
								mSameProperties.add(propName);
						}
					}
				}
			}//if super type

		}//for other than ALL
		else
			mSameProperties = null;
	}//setSameProperties

	/**
	 * Get the list of Properties which are key properties used to identify and instance
	 * of the admin type.
	 * If no key properties are defined, it will return an empty list.
	 * @return the list of properties
	 */
	public List<String> getKeyProperties() {
		return mKeyProperties;
	}

	
	/**
	 * Splits on commas and trims each token. For example, " a , b" gives [a, b]. Collection stops
	 * at the first blank token, and an input with no tokens gives an empty list.
	 */
	private ArrayList<String> _updateKeyProps(String value){
		final String keyProperties = value;
		
		StringTokenizer tknzer = new StringTokenizer(keyProperties, ",");
		String tkn = null;		
		if (tknzer.hasMoreTokens())
			tkn = tknzer.nextToken().trim();
		else
			tkn = keyProperties;
		
		ArrayList<String> tmpProps = new ArrayList<String>(4);
		while(tkn != null && !tkn.trim().equals("")){
			tmpProps.add(tkn);
			if (!tknzer.hasMoreTokens())
				break;
			tkn = tknzer.nextToken().trim();
		}
		return tmpProps;
	}

	/**
	 * Set the list of properties which will be used by child types to allow multiple object
	 * to have the same location/PID.  Split them if multiple and trim them
	 * @param keyProperties
	 */
	public void setKeyProperties(String keyProperties) {
		
		// Null or "ALL" sets the key list to null, not to an empty list.
		if (keyProperties == null || keyProperties.equals("ALL")){
			mKeyProperties = null;
			return;
		}
		
		mKeyProperties = _updateKeyProps(keyProperties); 
		

		if(getSuperType() != null) {
			TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getSuperType());
			if (holder != null) {
				AdminDataTypeInfo sType = holder.getTypeInfo();
				List<String> superKeyProperties = sType.getKeyProperties();
				if(superKeyProperties != null) {
					for(String propName : superKeyProperties){
						if(!mKeyProperties.contains(propName))
							mKeyProperties.add(propName);
					}
				}
			}
		}

	}

	/**
	 * Get the list of Properties which will not count in GlobalID creation if missing.
	 * If none are defined, it will return an empty list.
	 * @return the list of properties
	 */
	public List<String> getNoWarningKeyProperties() {
		return mNowarningkeyProperties;
	}

	/**
	 * Set the list of properties which will not count in GlobalID creation if missing.
	 * Split them if multiple and trim them
	 * @param keyProperties
	 */
	public void setNoWarningKeyProperties(String keyProperties) {
		// A null argument leaves the previous list unchanged. Unlike setKeyProperties, "ALL" gets
		// no special handling here.
		if (keyProperties == null){
			return;
		}
		
		mNowarningkeyProperties = _updateKeyProps(keyProperties); 
		

		if(getSuperType() != null) {
			TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(getSuperType());
			if (holder != null) {
				AdminDataTypeInfo sType = holder.getTypeInfo();
				List<String> superNoWarningKeyProperties = sType.getNoWarningKeyProperties();
				if(superNoWarningKeyProperties != null) {
					for(String propName : superNoWarningKeyProperties){
						if(!mNowarningkeyProperties.contains(propName))
							mNowarningkeyProperties.add(propName);
					}
				}
			}
		}

	}
	
	
	/**
	 * @param uniqueIdHelper the mUniqueIdHelper to set
	 */
	public void setUniqueIdHelper(AdminDataUniqueIdPropertyHelper uniqueIdHelper) {
		this.mUniqueIdHelper = uniqueIdHelper;
	}

	
	/**
	 * get the string name of the saver to use to save objects of this type
	 * @return string name of the saver
	 */
	public String getSaverName()
	{
		return mSaverName;
	}
	

	/**
	 * tells if this AdminDataTypeInfo has a saver, or if it needs a
	 * TypeInfo to save things
	 * @return true if this type info holds a saver
	 */
	public boolean hasSaver()
	{
		return mHasSaver;
	}
	
	
	/**
	 * set the String name of the saver to use to save objects of this type
	 * @param name string name of the saver to use
	 */
	public void setSaverName(String name) {
		// A null or blank name clears the saver flag, but an earlier mSaver instance is kept.
		if (name == null || name.trim().equals("")) {
			mSaverName = null;
			mHasSaver = false;
			return;
		}

		mSaverName = name;
		mHasSaver = true;
		
		Class saverClass = null;
		try {
			// The saver is loaded by class name and created through its static no-argument
			// getInstance. Any failure clears mHasSaver, is logged only at debug level, and does
			// not propagate.
			saverClass = Class.forName(mSaverName);
			Method instanceMethod = saverClass.getMethod("getInstance", (Class[]) null);        
	        mSaver = (AdminObjectSaver) instanceMethod.invoke(null);        
		}
		catch (Exception e) {
					
			mHasSaver = false;
			CAT.debug("Could not set the instance object in createNewEditableObject", e);
		}
	}

	/**
	 * gets if this type is a composite type with multiple properties that comprise its interface
	 * @return true if this is a composite object
	 */
	public boolean isComposite() {
		return mIsComposite;
	}
	
	/**
	 * sets if this type is a composite type with multiple properties that comprise its interface
	 * @param b
	 */
	public void setComposite(boolean b) {
		mIsComposite = b;
	}
	
	
	public HashMap<String,Object> getServiceReference() {
		return mServiceMap;
		
	}
	public void setServiceReference(String serviceName, Object service) {
		mServiceMap.put(serviceName, service);
	}
	
	public void setSetInstanceOnCreate(boolean setInstanceOnCreate) {
		mSetInstanceOnCreate = setInstanceOnCreate;
	}
	
	
	public void addUnmodifiableProperties(String prop) {
		mUnmodifiableProperties.add(prop);
	}
	
	public Set<String> getAllUnmodifiableProperties() {
		Set<String> totalUnmodifiable = new HashSet<String>(1);
		totalUnmodifiable.addAll(mUnmodifiableProperties);
		
		if (getSuperType() != null)
		{
			// Walks up the whole super type chain recursively. The super type must be registered,
			// because a missing holder throws NullPointerException.
			AdminDataTypeInfo sType = AdminDataSourceHelper.getTypeInstanceInfo(getSuperType()).getTypeInfo();
			totalUnmodifiable.addAll(sType.getAllUnmodifiableProperties());
		}
		return totalUnmodifiable;
	}
	
	
	/**
	 * used to validate the passed in data and call the saver to
	 * do any extra validation.
	 * @param data
	 * @throws Exception
	 */
	public void validate(TemporaryEditableAdminDataObject data) throws Exception {
		
		// if we don't have a saver, look to our validator type for one
		if (mSaver == null)
		{
			// With no saver, validation is delegated to the validator type. NoSaverException is
			// thrown only when neither a saver nor a resolvable validator is available.
			if (mValidatorType != null)
			{
				AdminDataTypeInfo info = AdminDataSourceHelper.getTypeInstanceInfo(mValidatorType).getTypeInfo();
				if (info != null) {
					info.validate(data);
					return;
				}
			}
			throw new NoSaverException(getName(),getSaverName());
		}
		mSaver.validateData(data);
	}

	
	
	/**
	 * used to save the data using the saver
	 * @param data
	 * @return the new DataObject saved.
	 * @throws NoSaverException
	 */
	public DataObject save(TemporaryEditableAdminDataObject data) throws
	InvalidValueException, SaveException, LicensingException, NoSaverException {
		if (mSaver == null)
			throw new NoSaverException(getName(),getSaverName());
		return mSaver.saveData(data);
	}
	
	
	/**
	 * used to delete an object of this type.
	 * @param deletingObjects
	 * @throws SaveException
	 * @throws LicensingException
	 * @throws InvalidValueException
	 * @throws NoSaverException
	 */
	public void delete(Set<AdminDataObjectInterface> deletingObjects)
	throws SaveException, LicensingException, InvalidValueException, NoSaverException {
		
		if (mSaver == null)
			throw new NoSaverException(getName(),getSaverName());
		mSaver.deleteData(deletingObjects);
	}
	
	
	
	/**
	 * finds the type info that matches the real class of the passed in object
	 * @param obj the instance object
	 * @return the matching type info, this one if no more specific type is found,
	 * or null if the object does not fit this type
	 */
	public AdminDataTypeInfo findRealInfo(Object obj)
	{
		// do some business logic with the passed in obj, if we do not need to create this object, return null
		if (obj == null && !mIsComposite)
			return null;
		
		// If obj's class is not a subtype of the real class, null is returned. If obj is a strict
		// subclass, a more specific registered type is searched for, which only happens when
		// mSearchSubClass is set.
		if(getRealInstanceClass() != null && obj != null){
			if(!getRealInstanceClass().isAssignableFrom(obj.getClass())){
				CAT.log("createFromIncorrectType", new Object[] {mTypeName,getRealInstanceClass().getSimpleName(),obj.getClass().getSimpleName()});
				return null;
			}
			if(!obj.getClass().isAssignableFrom(getRealInstanceClass()) && mSearchSubClass){
				String realType = findRealType(obj.getClass());
				if(realType != null && !realType.equals(getName())) {
					TypeInstanceInfoHolder holder =  AdminDataSourceHelper.getTypeInstanceInfo(realType);
					return holder.getTypeInfo();
				}
			}
		}
		return this;
	}
	
	public DataObject createDataObjectForType(Type t, DataObject container, Property p, Object obj, int index) {
		// do some business logic with the passed in obj, if we do not need to create this object, return null
		if (obj == null && !mIsComposite)
			return null;
		
		AdminDataObjectImpl returnObject = null;
		try {
			returnObject =  new AdminDataObjectImpl(t,obj, container, p, index);
			// An object with no property values is treated as absent and returns null.
			if(returnObject.hasAnyPropertyValue())
				return returnObject;
			return null;
		}	
		catch (Exception e) {
			AdminDataUniqueIdPropertyHelper idHelper = getUniqueIdHelper();
			CAT.log("errorCreatingUniqueId", new Object[]{mTypeName,idHelper.toString()} ,e);
			return null;
		}
	}
	
	
	/**
	 * create a new AdminDataObjectEditableInterface that houses no data.
	 * @param t the Type to create this type as
	 * @return a new, editable AdminDataObjectEditableInterface that holds no data.
	 */
	public AdminDataObjectEditableInterface createNewEditableObject(Type t) {
		
		Object instance = null;
		
		// A saver-made instance is used only when both flags are set. Otherwise the new object
		// wraps a null instance.
		if (mSetInstanceOnCreate && mHasSaver)
		{
			instance = mSaver.getNewInstanceObject();
		}
		AdminDataObjectImpl newObj = new AdminDataObjectImpl(t,instance);
		return newObj.makeEditable();
	}
	

	/**
	 * sets the Class used as instance for this type info
	 * @param c
	 */
	private void setInstanceClass(Class c) {
		mInstanceClass = c;
	}

	

	/**
	 * Get the instance class used to create the type info
	 * @return
	 */
	public Class getInstanceClass() {
		return mInstanceClass;
	}

	public String findRealType(Class clazz)
	{
		// this checks for the case when we have implemented a
		// setRealInstanceClass for multiple types in the admin.xml.
		if(realInstanceClass != null && clazz.isAssignableFrom(realInstanceClass) && realInstanceClass.isAssignableFrom(clazz)){
			return getName();
		}
		
		// A direct child registered under the class's canonical name wins. The first non-null
		// entry is returned.
		List<String> myTypes = mChildrenMap.get(clazz.getCanonicalName());
		if(myTypes != null) {
			Iterator<String> it = myTypes.iterator();
			if(it != null) {
				while(it.hasNext()) {
					String myType = it.next();
					if (myType != null)
						return myType;
				}
			}
		}
		String myType = null;
		// Otherwise each child type whose real class is a supertype of clazz is searched
		// recursively. If nothing matches, this type's name is returned.
		for(List<String> possibleTypes : mChildrenMap.values()){
			Iterator<String> it = possibleTypes.iterator();
			if(it != null) {
				while(it.hasNext()){
					String possibleTypeName = it.next();
					TypeInstanceInfoHolder holder = AdminDataSourceHelper.getTypeInstanceInfo(possibleTypeName);
					if(holder != null){
						AdminDataTypeInfo possibleType = holder.getTypeInfo();
						if (possibleType.getRealInstanceClass().isAssignableFrom(clazz)) {
							myType = possibleType.findRealType(clazz);
						}
						if(myType != null)
							return myType;
					}
				}
			}
		}
		return getName();
	}
	
	
	/**
	 * get the hash id of the file that this TypeInfo was defined in. 
	 * @return the fileId of the definition file
	 */
	public int getFileId()
	{
		return mFileId;
	}
	
	
	/**
	 * set the hash Id of the file that this TypeInfo was defined in
	 * @param i the file id of the definition file
	 */
	public void setFileId(int i)
	{
		mFileId = i;
	}


	/**
	 * tells if this type is for 'basic' object that aren't typically exposed
	 * to the user, or if it is a more common object type
	 * @return the mBasicType
	 */
	public boolean isBasicType() {
		return mBasicType;
	}

	/**
	 * sets if this object is a basic object type
	 * @param basicType the mBasicType to set
	 */
	public void setBasicType(boolean basicType) {
		this.mBasicType = basicType;
	}


	/**
	 * tells if this AdminDataTypeInfo was generated by the system or
	 * if it originated from an admin.xml file.
	 * @return true if this AdminDataTypeInfo originated from an admin.xml file
	 */
	public boolean isAdminType()
	{
		return mIsAdminType;
	}
	
	/**
	 * function to validate the passed in field for the passed in type. 
	 * It is used to make sure that the saver that doesn't know about the current type
	 * can call back to a saver for another type that does know how to validate.<BR>
	 * This function does not call out to its super type
	 * @param typeName the name of the object
	 * @param fieldName the name of the field
	 * @param value the value for the field
	 * @return true if the value is validated.
	 * @throws Throwable 
	 */
	private boolean validateFieldForType(String typeName, String fieldName, Object value) throws Throwable {
		try{
			return mSaver.validate(typeName, fieldName,value);
		}
		catch (InvocationTargetException e){
			CAT.debug2("validation exception",e);
			// Reflective failures are unwrapped so the caller sees the saver's own exception.
			throw e.getCause();
		}
		
	}
	/**
	 * function to validate the passed in fields for the passed in type. 
	 * It is used to make sure that the saver that doesn't know about the current type
	 * can call back to a saver for another type that does know how to validate.<BR>
	 * This function does not call out to its super type
	 * @param typeName the name of the object
	 * @param fieldNames the names of the fields
	 * @param value the object holding the field values
	 * @return true if the value is validated.
	 * @throws Throwable 
	 */
	private boolean validateFieldsForType(String typeName, String[] fieldNames, DataObject value) throws Throwable {
		try{
			boolean isValidated = true;
			for(int i=0;i<fieldNames.length;i++){
				// Short-circuit: after the first failed field, no further validate calls are made.
				isValidated = isValidated && mSaver.validate(typeName, fieldNames[i],value.get(fieldNames[i], null));
			}
			
			return isValidated && mSaver.validate(typeName, fieldNames,value);
		}
		catch (InvocationTargetException e){
			CAT.debug2("validation exception",e);
			throw e.getCause();
		}
		
	}
	
	
	/**
	 * validates the passed in field, using the saver or validator using this type
	 * @param fieldName
	 * @param value
	 * @return
	 * @throws Throwable 
	 */
	public boolean validateField(String fieldName, Object value) throws Throwable {

		// if we have a saver, use it, else use our validator's saver
		if (mSaver != null)
			return mSaver.validate(mTypeName, fieldName, value);

		// call back to the type info that knows how to validate this object
		if (mValidatorType != null)
		{
			AdminDataTypeInfo info = AdminDataSourceHelper.getTypeInstanceInfo(mValidatorType).getTypeInfo();

			if (info != null) {
				return info.validateFieldForType(mTypeName, fieldName, value);
			}
		}
		// No saver and no validator means the value is reported invalid rather than throwing an
		// error.
		return false;
	}

	/**
	 * validates the passed in fields, using the saver or validator using this type
	 * @param fieldNames
	 * @param value
	 * @return
	 * @throws Throwable 
	 */
	public boolean validateFields(String fieldNames[], DataObject value) throws Throwable {
		boolean isValidated = true;
		// if we have a saver, use it, else use our validator's saver
		if (mSaver != null){
			for(int i=0;i<fieldNames.length;i++){
				// Per-field checks run through validateField, then a whole-object check runs. All
				// must pass.
				isValidated = isValidated && validateField(fieldNames[i],value.get(fieldNames[i],null));
			}
			return isValidated && mSaver.validate(mTypeName, fieldNames, value);
		}

		// call back to the type info that knows how to validate this object
		if (mValidatorType != null)
		{
			AdminDataTypeInfo info = AdminDataSourceHelper.getTypeInstanceInfo(mValidatorType).getTypeInfo();

			if (info != null) {
				return info.validateFieldsForType(mTypeName, fieldNames, value);
			}
		}
		return false;
	}
	
	/**
	 * sets the type that this should use as a validator/saver
	 * @param validatorType
	 */
	public void setValidatorType(String validatorType) {
		mValidatorType = validatorType;
	}
	
	/**
	 * sets an abstract property for this type info
	 * @param propName
	 * @param value
	 */
	public void setAbstractProperty(String propName, Object value){
		mAbstractProperties.put(propName, value);
	}
	
	public Map<String,Object> getAbstractProperties(){
		return Collections.unmodifiableMap(mAbstractProperties);
		
	}
}
