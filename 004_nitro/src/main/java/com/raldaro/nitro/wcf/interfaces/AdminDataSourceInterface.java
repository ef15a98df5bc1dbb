package com.raldaro.nitro.wcf.interfaces;

import com.raldaro.nitro.wcf.interfaces.exception.AdminDataSourceException;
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
   DataObject getDataObject(AdminTypeInterface adminType, String identifier) 
      throws DataSourceException;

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
    * @throws AdminDataSourceException Thrown on any other problem of the data source (e.g. no saver)
    */
   DataObject saveDataObject(AdminDataObjectEditableInterface dataObject) 
      throws SaveException, LicensingException, InvalidValueException, AdminDataSourceException;
   

   /**
    * Deletes a single data object.
    * 
    * @param dataObject The data object to delete
    * 
    * @throws LicensingException Thrown on a licensing problem
    * @throws SaveException Throw if an error occurs while saving the data
    * @throws AdminDataSourceException Thrown on any other problem of the data source (e.g. no saver)
    */
   void deleteDataObject(AdminDataObjectInterface dataObject)
      throws SaveException, LicensingException, AdminDataSourceException;
   
   /**
    * Deletes a set of data objects.
    * 
    * @param dataObjects The data objects to delete
    * 
    * @throws LicensingException Thrown on a licensing problem
    * @throws SaveException Throw if an error occurs while saving the data
    * @throws AdminDataSourceException Thrown on any other problem of the data source (e.g. no saver)
    */   
   void deleteDataObjects(Set<AdminDataObjectInterface> dataObjects)
      throws SaveException, LicensingException, AdminDataSourceException;
    
}
