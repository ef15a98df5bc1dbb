package com.raldaro.nitro.wcf.interfaces;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;

/**
 * This represents an AdminType which creates
 * data objects of its type.
 * 
 * 
 */
public interface AdminTypeInterface extends com.raldaro.wcf.data.wcfdo.Type
{
	public String getName();

	/**
	 * This will return a base type instance.
	 */
	public DataObject createNewEditableObject();
	
    
    /**
     * The int argument is passed through as specificSource; its range is not checked here.
     */
    public DataObject createDataObject(DataObject dataObject, Property property, Object id, int specificSource);
    
    /**
     * Reports whether this type has a saver.
     */
    public boolean hasSaver();
}
