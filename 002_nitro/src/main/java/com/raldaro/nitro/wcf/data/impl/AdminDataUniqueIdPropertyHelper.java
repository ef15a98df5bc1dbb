package com.raldaro.nitro.wcf.data.impl;

import com.raldaro.common.log.LogCategory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * helper class to wrap the information needed to get the constructed unique ID
 * for an object
 * 
 * the ID is built from an optional constant, an optional array index and
 * the value returned by an optional method invoked on the object
 *
 */
public class AdminDataUniqueIdPropertyHelper {

	private boolean useIndex= false; 
	private boolean useParent = true;
	private boolean useProperty = false;
	
	
	/** a constant string to build the uuid of the object with */
	private String constant = null;
	/** the method to call to build the uuid of the object */
	private java.lang.reflect.Method method = null;

	private static final LogCategory CAT = LogCategory.getInstance(AdminDataUniqueIdPropertyHelper.class);


	/**
	 * constructor
	 * 
	 * @param constant string constant to include in the UUID
	 * @param method the method to call to get the unique id portion of the UUID
	 * @param useIndex if true, include the array index in the UUID, this
	 * is useful when there is no valid property or find method name
	 * @param useParent if true, the parent is used for constructing the UUID
	 * @param useProperty if true, this is for property, so the name 
	 *               of the property is added to the UUID
	 * 
	 */
	public AdminDataUniqueIdPropertyHelper( 
			String constant, 
			java.lang.reflect.Method method, 
			boolean useIndex,
			boolean useParent,
			boolean useProperty)
	{
		this.constant = constant;
		
		// A blank constant is treated the same as no constant.
		if (constant != null && constant.trim().equals(""))
			this.constant = null;
		
		this.method = method;
		this.useIndex = useIndex;
		this.useParent = useParent;
		this.useProperty = useProperty;
	}

	
	/**
	 * gets the the unique ID for the passed in object at index<BR>
	 * 
	 * @param obj
	 *            the object to get the ID for
	 * @param index
	 *            the array index that this item is at in the containing object -1 for non-array
	 * @return the unique ID for the object
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	public String getUniqueId(Object obj,
			int index) throws InvocationTargetException, IllegalAccessException
	{
		String indexString = "";
		// An index of -1 or below means not an array element and adds no segment. Index 2 gives
		// "/2".
		if (index > -1){
			indexString = "/" + String.valueOf(index);
		}

		// if we have no method, just use the constant value
		if (method == null)
		{
			// Without a method and without a constant, the result is the index segment or "", and
			// a log entry is written.
			if (constant == null) {
				CAT.log("nomethod",new Object[] {String.valueOf(obj),useParent,useProperty});
				return useIndex ? indexString : "";
			}
			else
				return "/" + constant + (useIndex ? indexString : "");
		}
		
		// invoke the method on the object to get its id portion
		String realUniqueId = (useIndex ? indexString : "") + "/" + String.valueOf(method.invoke(obj, (Object[]) null));
		if (constant != null) {
			return "/" + constant + realUniqueId;
		}
		else {
			return realUniqueId;
		}
	}
	
	/**
	 * tells if this UUID should start with the UUID of the parent
	 * @return true if this UUID should start with the UUID of the parent
	 */
	public boolean isUseParent() {
		return useParent;
	}

	
	/**
	 * tells if this UUID should include the property name
	 * @return true if this UUID should include the property name
	 */
	public boolean isUseProperty() {
		return useProperty;
	}
	
	
	/**
	 * sets the info about the uniqueId into a nice string for logging and debugging
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (constant != null)
			builder.append("constant=" + constant +"\n");
		builder.append("useIndex=" + useIndex +"\n");
		builder.append("useParent=" + useParent +"\n");
		builder.append("useProperty=" + useProperty +"\n");
		if (method != null)
			builder.append("method=" + method );
		return builder.toString();
	}
}
