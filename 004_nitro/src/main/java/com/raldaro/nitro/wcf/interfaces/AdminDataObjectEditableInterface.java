package com.raldaro.nitro.wcf.interfaces;

import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.WritableDataObject;

public interface AdminDataObjectEditableInterface extends WritableDataObject{

	/**
	 * This is the id which represents the raw ID stored
	 * in the datasource.
	 */
	String getRealId();
	
	void set(String propertyName, Object value, SpecificTimeRange specificTimeRange);
	Object get(String name, SpecificTimeRange stf);
	boolean isEditable();
	boolean isSame(Object o);

}
