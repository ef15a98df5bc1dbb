/*
 * Builds one admin data object per TimeUnit constant, typed with the admin data source's
 * "TimeUnit" type, so callers can list the available units.
 */
package com.raldaro.nitro.wcf.type.retention;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSource;
import com.raldaro.wcf.data.DataSourceException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GetTimeUnits
{
    private static final LogCategory CAT = LogCategory.getInstance( GetTimeUnits.class );

    public List<DataObject> execute() throws DataSourceException
    {
    	List<DataObject> returnList = new ArrayList<DataObject>();
    	try
    	{
    		// Only the first instance id the handler reports is used; with no instances the data
    		// source stays null.
    		InstanceHandler handler = DataSourceManager.getInstanceHandler( "foglight-5-admin" );
    		AdminDataSource dataSource = null;
    		Collection<String> lIds = handler.getInstanceIds();
            if ((lIds != null) && (!lIds.isEmpty())) 
            {
                String lId = lIds.iterator().next();
                dataSource = (AdminDataSource)handler.getInstance(lId);
            }
            
    	if( dataSource == null )
        {
            CAT.debug("noDataSource");
            // This path returns the immutable Collections.EMPTY_LIST, while the other paths return
            // a new ArrayList.
            return Collections.EMPTY_LIST;
        }
    	Type timeUnitType = dataSource.getType("TimeUnit");
    	
    	// Entries follow TimeUnit's declaration order, each wrapped in a TimeUnitWrapper.
    	for (TimeUnit t : TimeUnit.values())
    	{
    		returnList.add(new AdminDataObjectImpl(timeUnitType, new TimeUnitWrapper(t)));
    		
    	}
    	}//end try
        catch (Exception e)
        {
            // Failures are only logged at debug level; the caller gets whatever entries were added
            // before the exception.
            CAT.debug("Exception trying to get a list", e);
        }
        return returnList;
	}
}
