/*
 * Resolves the value of one property of an admin data object through reflection, turning raw
 * results into data objects. The constructors record how to read the property: a no-argument
 * getter, an optional static handler method, lazy or special handler class names, or a fixed
 * default value. getObjectForProperty picks a path from the default value, from whether an
 * instance or a service is supplied, and from the simple and many flags. Non-simple values are
 * wrapped through AdminDataTypeInfo, which is looked up lazily, together with the first data
 * source instance registered under mDataSourceIdString. setMany and setIsSize must be called
 * before reading, because the constructors leave both flags false.
 */
package com.raldaro.nitro.wcf.data.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.wcf.data.AdminDataType;
import com.raldaro.nitro.wcf.data.handler.ValueMethodWrapper;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSource;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSourceHelper;
import com.raldaro.nitro.wcf.datasource.admin.util.TypeInstanceInfoHolder;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdminDataPropertyHelper {

	private static final LogCategory CAT = LogCategory
			.getInstance(AdminDataPropertyHelper.class);

	private String mPropertyName = null;
	private Type mPropertyType = null;

	/**
	 * Chooses between returning raw or simple-wrapped values and building full data objects
	 * through type info.
	 */
	private boolean mIsSimpleType = false;

	private boolean mIsMany = false; // Control weather the property is many
										// or not.

	private boolean mIsContainment = false; // Control weather the property is
											// a containment property or not.

	private Class mNumberInstance = null; // Control the instance type if the
											// type is number

	private String mServiceName = null;

	/**
	 * When set, the service path returns a count instead of the value: null gives 0, a collection
	 * gives its size, an array gives its length, and any other object gives 1.
	 */
	private boolean mIsSize = false;

	/**
	 * Invoked with no arguments on the instance or service; where it is null, several instance
	 * branches use the instance itself as the source value.
	 */
	private Method mMethod = null;

	private Object mDefaultValue = null;

	/**
	 * Invoked with a null receiver, so it must be static; it takes one argument, which is the
	 * getter result, or the instance when there is no getter.
	 */
	private Method mHandlerMethod = null;

	/**
	 * Class name handed to ValueMethodWrapper so the value is resolved later instead of now.
	 */
	private String mLazyHandler = null;

	private String mSystemPropertyName = null;

	/**
	 * Key for DataSourceManager.getInstanceHandler in getDataSource; the first instance registered
	 * under it supplies real types.
	 */
	private String mDataSourceIdString = null;

	private Class mActualClass = null;

	/**
	 * Class whose static no-argument getInstance supplies the value whenever no service is given.
	 */
	private String mSpecialLazyHandler = null;

	/**
	 * Starts equal to the default passed to the default-value constructor, but setTypeDefaultValue
	 * changes only this copy and never mDefaultValue, which getObjectForProperty returns.
	 */
	private Object mTypeDefaultValue = null;

	/**
	 * Cache for getInfo; while no holder is registered it stays null, so each call queries again.
	 */
	private AdminDataTypeInfo mInfo = null;

	// For default property.
	public AdminDataPropertyHelper(String propName, Type propType,
			Object defaultValue) throws Exception {
		// Default properties are always treated as simple, and the private constructor also fills
		// the actual class from registered type info.
		this(propName, propType, true);
		// A non-null default makes getObjectForProperty return it at once and makes setMany a
		// no-op.
		mDefaultValue = defaultValue;
		mTypeDefaultValue = defaultValue;
	}

	public AdminDataPropertyHelper(String propName, Type propType,
			boolean isSimpleType, Method method) throws Exception {
		this(propName, propType, isSimpleType);
		mMethod = method;
	}

	public AdminDataPropertyHelper(String propName, Type propType,
			boolean isSimpleType, Method method, Method handlerMethod)
			throws Exception {
		this(propName, propType, isSimpleType, method);
		mHandlerMethod = handlerMethod;
	}

	public AdminDataPropertyHelper(String propName, Type propType,
			boolean isSimpleType, Method method, String lazyHandler)
			throws Exception {

		this(propName, propType, isSimpleType, method);
		mLazyHandler = lazyHandler;

	}

	public AdminDataPropertyHelper(String propName, Type propType,
			boolean isSimpleType, String specialLazyHandler) throws Exception {
		// Unlike the Class-based constructor, this one accepts a null or blank name, and
		// mActualClass stays null.
		if (propType == null) {
			throw new Exception("Property Type can not be null");
		}
		mPropertyName = propName;
		mPropertyType = propType;
		mIsSimpleType = isSimpleType;
		mSpecialLazyHandler = specialLazyHandler;
	}

	public AdminDataPropertyHelper(String propName, Type propType,
			boolean isSimpleType, Class realInstanceClass) throws Exception {
		// Trimming rejects whitespace-only names too: "  " becomes "" and throws.
		if (propName == null || propName.trim().equals("")) {
			throw new Exception("Property Name can not be null");
		}
		if (propType == null) {
			throw new Exception("Property Type can not be null");
		}
		mPropertyName = propName;
		mPropertyType = propType;
		mActualClass = realInstanceClass;
		mIsSimpleType = isSimpleType;
	}

	private AdminDataPropertyHelper(String propName, Type propType,
			boolean isSimpleType) throws Exception {
		this(propName, propType, isSimpleType, (Class) null);
		// Replaces the null actual class with the real instance class whenever the type name is
		// registered.
		TypeInstanceInfoHolder holder = AdminDataSourceHelper
				.getTypeInstanceInfo(propType.getName());
		if (holder != null) {
			mActualClass = holder.getTypeInfo().getRealInstanceClass();
		}
	}

	private AdminDataTypeInfo getInfo() {
		if (mInfo == null) {
			TypeInstanceInfoHolder holder = AdminDataSourceHelper
					.getTypeInstanceInfo(mPropertyType.getName());
			mInfo = (holder == null) ? null : holder.getTypeInfo();
		}
		return mInfo;
	}

	public Object getObjectForProperty(DataObject container, Property prop,
			Object instance) throws InvocationTargetException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, ClassNotFoundException, Exception {
		// A null service means the service branch is never taken.
		return getObjectForProperty(container, prop, instance, null);

	}

	public Object getObjectForProperty(DataObject container, Property prop,
			Object instance, Object service) throws InvocationTargetException,
			IllegalAccessException, InstantiationException,
			NoSuchMethodException, ClassNotFoundException, Exception {

		// The default wins over every other path, even when an instance or service is given.
		if (this.mDefaultValue != null) {
			return mDefaultValue;
		}

		// With neither source, the value comes from the special handler singleton or from a fresh
		// data object of the property type with no backing object and index -1. If neither exists,
		// execution falls through to the instance branches with a null instance.
		if (instance == null && service == null) {
			if (this.mSpecialLazyHandler != null) {
				Class specialHandler = Class.forName(mSpecialLazyHandler);
				Method instanceMethod = specialHandler.getMethod("getInstance",
						(Class[]) null);
				Object returnValue = instanceMethod.invoke(null, (Object[]) null);
				// setContainer links the result to its owning object and the property it was read
				// through.
				if (returnValue instanceof AdminDataObjectImpl) {
					((AdminDataObjectImpl) returnValue).setContainer(container, prop);
				}
				return returnValue;
			} else {
				if (getInfo() != null) {
					return getInfo().createDataObjectForType(mPropertyType,
							container, prop, null, -1);
				}
			}
		}

		AdminDataSource dataSource = null;
		if (service != null) {
			// Get the object;
			Object returnObject = null;
			Object myService = service;
			// A String service is only a name, so the getter is invoked with a null receiver and
			// must then be static.
			if (service instanceof String)
				myService = null;
			returnObject = this.getMethod().invoke(myService, (Object[]) null);
			// Now we should check different situation.

			// Here we need check whether it is size, List, Object, or simple
			// types
			if (this.mIsSize) {
				if (returnObject == null)
					return 0;
				if (returnObject instanceof Collection)
					return ((Collection) returnObject).size();
				if (returnObject.getClass().isArray()) {
					return ((Object[]) returnObject).length;
				}
				return 1;
			} else if (this.mIsSimpleType && !this.mIsMany) {
				return returnObject;
			} else if (this.mIsSimpleType && this.mIsMany) {
				List<AdminDataObjectImpl> returnList = new ArrayList<AdminDataObjectImpl>(
						4);
				// Each element is wrapped as a simple admin instance of the basic type registered
				// under the property type name.
				Type t = AdminDataSourceHelper.getBasicType(mPropertyType
						.getName());
				Iterator tIter = ((Collection) returnObject).iterator();
				while (tIter.hasNext()) {
					Object obj = tIter.next();
					returnList.add(AdminDataSourceHelper.getSimpleAdminInstance(
							t, obj));
				}
				return returnList;
			} else if (!this.mIsSimpleType && !this.mIsMany) {
				// findRealInfo picks the type info that matches the runtime object, so a subtype
				// gets its own Type from the data source.
				AdminDataTypeInfo realInfo = this.getInfo().findRealInfo(
						returnObject);

				dataSource = getDataSource();
				Type realType = dataSource.getType(realInfo.getName());
				return realInfo.createDataObjectForType(realType, container,
						prop, returnObject, -1);

			} else {
				// Others;
				List actualList = new ArrayList();
				// Elements are numbered from 0 in iteration order, while single objects use -1.
				int counter = 0;
				for (Iterator iter = ((Collection) returnObject).iterator(); iter
						.hasNext();) {
					Object obj = iter.next();
					AdminDataTypeInfo realInfo = this.getInfo().findRealInfo(
							obj);

					if (dataSource == null) {
						dataSource = getDataSource();
					}
					Type realType = dataSource.getType(realInfo.getName());
					actualList.add(realInfo.createDataObjectForType(realType,
							container, prop, obj, counter++));
				}
				return actualList;
			}
		} else {
			// The instance is present but the service is absent; a special handler still overrides
			// the instance.
			if (this.mSpecialLazyHandler != null) {
				Class specialHandler = Class.forName(mSpecialLazyHandler);
				Method instanceMethod = specialHandler.getMethod("getInstance",
						(Class[]) null);
				Object returnValue = instanceMethod.invoke(null, (Object[]) null);
				if (returnValue instanceof AdminDataObjectImpl) {
					((AdminDataObjectImpl) returnValue).setContainer(container, prop);
				}
				return returnValue;
			}
		}

		if (this.mIsSimpleType && !this.mIsMany) {
			Object myValue = null;
			if (mHandlerMethod == null) {
				myValue = mMethod.invoke(instance, (Object[]) null);
			} else {
				Object argValue = null;
				if (this.mMethod != null) {
					argValue = mMethod.invoke(instance, (Object[]) null);
				} else {
					argValue = instance;
				}
				// The handler converts the getter result, or the instance itself when there is no
				// getter, into the final raw value.
				myValue = mHandlerMethod.invoke(null, argValue);
			}

			// The raw value is wrapped in a simple instance of the property type before being
			// attached to the container.
			Object returnValue = AdminDataSourceHelper
					.getSimpleInstanceWithValue(this.mPropertyType, myValue);

			if (returnValue instanceof AdminDataObjectImpl) {
				((AdminDataObjectImpl) returnValue).setContainer(container, prop);
			}
			return returnValue;

		} else if (this.mIsSimpleType && this.mIsMany) {
			Collection myValue = null;
			List actualList = new ArrayList();
			if (mHandlerMethod == null) {
				myValue = (Collection) mMethod.invoke(instance, (Object[]) null);
			} else {
				Object argValue = mMethod.invoke(instance, (Object[]) null);
				myValue = (Collection) mHandlerMethod.invoke(null, argValue);
			}

			Iterator iter = myValue.iterator();
			while (iter.hasNext()) {
				Object o = iter.next();
				// Elements that are already data objects are kept as they are and do not get
				// setContainer.
				if (!(o instanceof DataObject)) {
					AdminDataObjectImpl myInstance = AdminDataSourceHelper
							.getSimpleAdminInstance(this.mPropertyType, o);
					myInstance.setContainer(container, prop);
					actualList.add(myInstance);
				} else {
					actualList.add(o);
				}
			}
			return actualList;

		} else if (!this.mIsSimpleType & !this.mIsMany) {
			Object adminDataType = null;
			if (mHandlerMethod != null) {
				Object argValue = null;
				if (this.mMethod != null) {
					argValue = mMethod.invoke(instance, (Object[]) null);
				} else {
					argValue = instance;
				}
				adminDataType = mHandlerMethod.invoke(null, argValue);

			} else {
				if (this.mMethod != null)
					adminDataType = mMethod.invoke(instance, (Object[]) null);
				else {
					adminDataType = instance;
				}
			}

			// With a lazy handler, the resolved value is cast to String and passed as a key, so
			// resolution is deferred to the wrapper.
			if (mLazyHandler != null) {

				return new ValueMethodWrapper(null,
						(String) adminDataType, mLazyHandler);
			}

			Object myValue = null;
			if (adminDataType != null) {
				if (adminDataType instanceof DataObject) {
					myValue = adminDataType;
					if (myValue instanceof AdminDataObjectImpl) {
						((AdminDataObjectImpl) myValue).setContainer(container, prop);
					}
				} else {
					// Without registered type info, a value that is not a DataObject yields null.
					if (this.getInfo() != null) {
						AdminDataTypeInfo realInfo = this.getInfo()
								.findRealInfo(adminDataType);
						dataSource = getDataSource();
						Type realType = dataSource
								.getType(realInfo.getName());
						myValue = realInfo.createDataObjectForType(realType,
								container, prop, adminDataType, -1);
					}

				}
			}
			return myValue;
		} else {
			Collection adminDataList = null;
			if (mHandlerMethod == null) {
				adminDataList = (Collection) mMethod.invoke(instance, (Object[]) null);
				// The lazy handler is honoured only when there is no handler method, and the
				// getter result is then cast to Set.
				if (mLazyHandler != null) {

					ValueMethodWrapper wp = new ValueMethodWrapper(null,
							(Set) adminDataList, mLazyHandler);
					wp.setListHandler(true);
					return wp;
				}

			} else {
				Object argValue = null;
				if (this.mMethod != null) {
					argValue = mMethod.invoke(instance, (Object[]) null);
				} else {
					argValue = instance;
				}
				adminDataList = (Collection) mHandlerMethod.invoke(null,
						argValue);
			}
			ArrayList myList = new ArrayList();

			if (adminDataList != null && adminDataList.size() > 0) {
				Iterator i = adminDataList.iterator();
				int index = 0;
				while (i.hasNext()) {
					Object mObj = i.next();
					DataObject myObject = null;
					if (mObj instanceof DataObject) {
						myObject = (DataObject) mObj;
						if (mObj instanceof AdminDataObjectImpl) {
							((AdminDataObjectImpl) myObject).setContainer(container,
									prop);
						}
					} else {
						// Raw elements are converted only for AdminDataType; for a topology type
						// only an error is logged and null is added for that element.
						if (this.mPropertyType instanceof AdminDataType) {
							AdminDataTypeInfo realInfo = AdminDataSourceHelper
									.getTypeInstanceInfo(
											mPropertyType.getName())
									.getTypeInfo().findRealInfo(mObj);
							if (dataSource == null) {
								dataSource = getDataSource();
							}
							Type realType = dataSource.getType(realInfo
									.getName());
							myObject = realInfo.createDataObjectForType(
									realType, container, prop, mObj, index);
						} else if (this.mPropertyType instanceof TopologyType) {
							CAT.log("errorNoDataObjectForTopologyType", (Object[]) null);
						}
					}
					myList.add(myObject);
					// The index advances for every element, including existing data objects, so it
					// matches the element's position in the source collection.
					index++;
				}
			}
			// A null or empty source collection gives null rather than an empty list.
			if (myList.size() == 0)
				return null;
			else
				return myList;

		}
	}

	public boolean isMany() {
		return mIsMany;
	}

	public void setMany(boolean isMany) {
		// Ignored once a default value exists, so default properties always stay single-valued.
		if (mDefaultValue == null) {
			this.mIsMany = isMany;
		}
	}

	public Class getActualClass() {
		return mActualClass;
	}

	public Object getDefaultValue() {
		return this.mDefaultValue;
	}

	/**
	 * @return the mTypeDefaultValue
	 */
	public Object getTypeDefaultValue() {
		return mTypeDefaultValue;
	}

	/**
	 * @param t
	 *            the mTypeDefaultValue to set
	 */
	public void setTypeDefaultValue(Object t) {
		mTypeDefaultValue = t;
	}

	public java.lang.reflect.Method getHandlerMethod() {
		return mHandlerMethod;
	}

	public String getLazyHandler() {
		return this.mLazyHandler;
	}

	public java.lang.reflect.Method getMethod() {
		return mMethod;
	}

	public String getPropertyName() {
		return mPropertyName;
	}

	public Type getPropertyType() {
		return mPropertyType;
	}

	public String getServiceName() {
		return this.mServiceName;
	}

	public void setServiceName(String serviceName) {
		this.mServiceName = serviceName;
	}

	public boolean isSize() {
		return this.mIsSize;
	}

	public void setIsSize(boolean isSize) {
		this.mIsSize = isSize;
	}

	public String getSystemPropertyName() {
		return mSystemPropertyName;
	}

	public void setSystemPropertyName(String systemPropertyName) {
		this.mSystemPropertyName = systemPropertyName;
	}

	public boolean isSimpleType() {
		return this.mIsSimpleType;
	}

	public String getDataSourceIdString() {
		return mDataSourceIdString;
	}

	public void setDataSourceIdString(String dataSourceIdString) {
		mDataSourceIdString = dataSourceIdString;
	}

	public boolean isContainment() {
		return mIsContainment;
	}

	public void setContainment(boolean b) {
		mIsContainment = b;
	}

	public void setNumberInstance(Class numberInstance) {
		mNumberInstance = numberInstance;
	}

	public Class getNumberInstance() {
		return mNumberInstance;
	}

	private AdminDataSource getDataSource() {
		AdminDataSource dataSource = null;
		InstanceHandler handler = DataSourceManager
				.getInstanceHandler(mDataSourceIdString);
		// Only the first id in iteration order is used; with no ids the method returns null, and
		// callers then dereference it.
		Collection<String> ids = handler.getInstanceIds();
		if (ids != null && !ids.isEmpty()) {
			String id = ids.iterator().next();
			dataSource = (AdminDataSource) handler.getInstance(id);
		}
		return dataSource;
	}

}
