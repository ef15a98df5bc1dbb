/*
 * Contract for an admin data object whose property values are set and read by name together with a
 * SpecificTimeRange; getEditable returns the writable counterpart, which also exposes the raw
 * datasource ID.
 */
package com.raldaro.nitro.wcf.interfaces;

import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

public interface AdminDataObjectInterface
{
	
   /**
    * This gets the editable version of this object
    */
   AdminDataObjectEditableInterface getEditable();

   void set(String propertyName, Object value, SpecificTimeRange specificTimeRange);

   <T> T get(String name, SpecificTimeRange timeRange);
   
   boolean isEditable();
   boolean isSame(Object o);
   
   Type getType();
   Object getInstanceObject();
   
   
}
