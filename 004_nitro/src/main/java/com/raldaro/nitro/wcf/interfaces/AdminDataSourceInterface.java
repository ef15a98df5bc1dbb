package com.raldaro.nitro.wcf.interfaces;

import com.raldaro.nitro.wcf.data.impl.AdminDataTypeImpl;
import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;
import com.raldaro.nitro.wcf.interfaces.exception.LicensingException;
import com.raldaro.nitro.wcf.interfaces.exception.SaveException;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.Set;

/**
 * Admin data source which gives access to data objects for
 * reading, creating, saving and deleting.
 */
public interface AdminDataSourceInterface
{
   DataObject getDataObject(AdminDataTypeImpl adminType, String identifier) 
      throws DataSourceException;
   
   /**
    * Gets a rule data object for the given identifier
    * 
    * @param identifier The identifier
    */
   @Deprecated  // please use getDataObject instead
   DataObject getRuleDataObject(String identifier);
   
   /**
    * Gets a schedule data object for the given identifier
    * 
    * @param identifier The identifier
    */
   @Deprecated // please use getDataObject instead
   DataObject getScheduleDataObject(String identifier);
   
   
   /**
    * Gets a registry variable data object for the given identifier
    * 
    * @param identifier The identifier
    */
   @Deprecated // please use getDataObject instead   
   DataObject getRegistryVariableDataObject(String identifier);
   
   /**
    * Gets a derivation data object for the given identifier
    * 
    * @param identifier The identifier
    */
   @Deprecated // please use getDataObject instead   
   DataObject getDerivationDataObject(String identifier);

   /**
    * Gets a threshold data object for the given identifier
    * 
    * @param identifier The identifier
    */
   @Deprecated // please use getDataObject instead   
   DataObject getThresholdDataObject(String identifier);

   DataObject createSimpleDataObject(Object id, Type type);

   /**
    * Unlike createSimpleDataObject, this one may throw DataSourceException.
    */
   DataObject createDataObject(Object id, Type typeName)
         throws DataSourceException;

   Type getType(String name)
         throws DataSourceException;

   /**
    * This method is called to save a set of changes.
    * 
    * @param dataObject A writable data object with all changes applied
    * 
    * @return A read only DataObject
    * 
    * @throws LicensingException Thrown on a licensing problem
    * @throws InvalidValueException Thrown if a passed in value is invalid
    * @throws SaveException Throw if an error occurs while saving the data
    */
   DataObject saveDataObject(AdminDataObjectEditableInterface dataObject) 
      throws SaveException, LicensingException, InvalidValueException;
   

   /**
    * Deletes a single data object.
    * 
    * @param dataObject The data object to delete
    * 
    * @throws LicensingException Thrown on a licensing problem
    * @throws SaveException Throw if an error occurs while saving the data
    */
   void deleteDataObject(AdminDataObjectInterface dataObject)
      throws SaveException, LicensingException;
   
   /**
    * Deletes a set of data objects.
    * 
    * @param dataObjects The data objects to delete
    * 
    * @throws LicensingException Thrown on a licensing problem
    * @throws SaveException Throw if an error occurs while saving the data
    */   
   void deleteDataObjects(Set<AdminDataObjectInterface> dataObjects)
      throws SaveException, LicensingException;
    
}
