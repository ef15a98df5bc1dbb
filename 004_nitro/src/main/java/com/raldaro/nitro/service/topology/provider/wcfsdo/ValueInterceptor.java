/*
 * Callback contract with get and set hooks for property values of a data object. It receives the
 * property, a localized name and a value, and attach receives the object.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.wcf.data.wcfdo.SimpleProperty;

public interface ValueInterceptor {
   
   void attach(DataObject dataObject);
   
   Object get( DataObject dataObject, SimpleProperty property, String localizedName, Object obj );
   
   Object set( DataObject dataObject, SimpleProperty property, String localizedName, Object value );

}
