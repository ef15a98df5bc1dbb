package com.raldaro.nitro.admin.ui.data.license.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;
import com.raldaro.nitro.admin.ui.data.license.impl.LicenseInfoComparator;
import com.raldaro.nitro.admin.ui.data.license.impl.LicenseInfoWrapper;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.service.sl.interfaces.licensing.LicenseInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * View of MVC, lets us see the data, make requests of the data
 * but works on rows by gluing the Manager and rows together
 *
 */
@FindbugsSuppressWarnings(value="IS2_INCONSISTENT_SYNC")
public class LicenseGridServer extends GridServer
{
    /**
     * Refreshed on each regenerate and returned only as a copy.
     */
    private static final LogCategory CAT = LogCategory.getInstance(LicenseGridServer.class);

    private Date mDateTimeStamp;
    /**
     * Counts every license the service returned, before filtering, so it can exceed the number of
     * visible rows.
     */
    private int numRows = 0;

    /**
     * Filter definitions
     */
    private static final int FILTEROPTION_SERIALNUMBER = 0;
    /**
     * Filter values for the two expiry options are parsed as a year number.
     */
    private static final int FILTEROPTION_EXP_AFTER    = 1;
    private static final int FILTEROPTION_EXP_BEFORE   = 2;

    /**
     * Special action definitions
     */
    private static final String [] buttonFlagNames = { "Delete" };
    /**
     * Names the per-row data posted back to the client for selected rows.
     */
    private static final String [] rowDataNames = { "SerialNumber" };

    /**
     * Constructor that kicks off the view chain
     */
    public LicenseGridServer()
    {
        super();

        // The owner must be a LicenseGridDataOwner, since regenerate casts it to reach the
        // licensing service.
        mGridDataOwner = getOwnerFromApplicationContext( "license" );
    }

    /**
     * Compare any two rows, using the column that we want to sort on
     * return 0, <0 or >0 as per java.lang.Comparable interface.
     */
    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB)
    {
        LicenseInfoWrapper beanA = (LicenseInfoWrapper)rowA;
        LicenseInfoWrapper beanB = (LicenseInfoWrapper)rowB;
        LicenseInfoComparator comparator;
        StringBaseComparator.Order order = StringBaseComparator.Order.Normal;

        LicenseInfoComparator.FieldName key;
        // Column 1 sorts by serial number; every other column falls back to expiration date.
        switch (getSortColumn())
        {
        case 1:
                key = LicenseInfoComparator.FieldName.SerialNumber;
                break;
            default: 
                key = LicenseInfoComparator.FieldName.ExpirationDate;
                break;
        }
        comparator = new LicenseInfoComparator(key, order);
        // The comparator is rebuilt on each call so it always uses the current sort column.
        return comparator.compare(beanA, beanB);
    }

    /**
     * Determine if a row passes the filter checks
     * A filter is a column description and a compare string
     */
    @Override
    protected boolean filterPasses(GridDataRow row)
    {
        LicenseInfoWrapper bean = (LicenseInfoWrapper)row;
        boolean returnValue = true;

        // All filters must pass; any single failing filter rejects the row, and an empty filter
        // map passes everything.
        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet())
        {
            int entKey = entry.getKey();
            String entValue = entry.getValue();
            Calendar cal = null;
            // A non-numeric or null year leaves cal null, and the expiry filter is then skipped
            // rather than rejecting the row.
            if ((entKey == FILTEROPTION_EXP_AFTER) || (entKey == FILTEROPTION_EXP_BEFORE))
            {
                try 
                {
                    if (entValue != null)
                    {
                        int myYear = Integer.parseInt(entValue.trim());
                        cal = Calendar.getInstance();
                        // Day 0 of January rolls back to Dec 31 of the prior year, so "2020" gives
                        // Dec 31, 2019 00:00.
                        cal.set(myYear, 0, 0, 0, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                    }
                } catch (NumberFormatException e) 
                {
                    CAT.debug("entered some incorrrect integer", e);
                }
            }
                
            switch (entKey)
            {
            case FILTEROPTION_SERIALNUMBER:
                if (!stringContains(bean.getSerialNumber(), entValue)) returnValue = false;
                break;            
            case FILTEROPTION_EXP_AFTER:
                // A row with no expiry has expiry 0 (Jan 1, 1970), so it fails this filter for any
                // later year.
                if (cal != null && cal.getTime().after(new Date(bean.getExpiry())))
                {
                    returnValue = false;  //only licenses expiring after the entered year pass
                }
                break;
            case FILTEROPTION_EXP_BEFORE:
                if (cal != null && cal.getTime().before(new Date(bean.getExpiry())))
                {
                    returnValue = false;
                }
                break;
            default:
                CAT.debug("Could not filter beans by the column " + entry.getKey());
                break;
            }
        }
        
        return returnValue;
    }

    /**
     * Return the actual class used to create the rows.
     */
    @Override
    public Class<? extends GridDataRow> getRowClass()
    {
        return LicenseInfoWrapper.class;
    }

    /**
     * Return the content for the 'Delete' button
     */
    @Override
    public String[] getButtonFlagNames()
    {
        // Copies are returned so callers cannot change the shared static array.
        return buttonFlagNames.clone();
    }

    /**
     * Return array of the names of the data per row.
     * This will match the server side Bean, which is the source of data.
     * This will help us post filter selected rows to the client
     */
    @Override
    public String[] getPerRowDataNames()
    {
        return rowDataNames.clone();
    }

    @Override
    public String invalidate (Integer rowNum) 
    {
        return "";
    }
    
    /**
     * This is where we build the license rows.
     */
    @Override
    protected void regenerate ()
    {
        // Rows are rebuilt from scratch every time, so stale rows never survive.
        mVisibleRows = new ArrayList();

        // Throws if the owner has no licensing service set.
        Set<LicenseInfo> licenseInfoSet = ((LicenseGridDataOwner)mGridDataOwner).getLicensingService().getLicenses();
        if(licenseInfoSet != null)
        {
	        numRows = licenseInfoSet.size();
	                
	        for(LicenseInfo info : licenseInfoSet)
	        {
		        LicenseInfoWrapper myRow;
		        
                try
                {
                    
                    // A license whose wrapper fails to build is logged and left out; the rest are
                    // still shown.
                    myRow = new LicenseInfoWrapper( info);

                    /**
                     * Run through the filter on the individual row.
                     * Only add to Visible rows if the row passes the filter
                     */
                    if (filterPasses(myRow)) mVisibleRows.add(new GridServerRow(myRow, true));
                } catch (Exception e)
                {
                    CAT.debug("exeption in getData", e);
                }
            }
        }
        else
        {
            numRows = 0;
        }
        

        // capture the timestamp
        mDateTimeStamp = Calendar.getInstance().getTime();

        // Sorting runs after all filtered rows are added, so only visible rows are ordered.
        sortRows();

        mDirty = false;
        mFilterExisting = false;
    }

    /**
     * Return a copy of the timestamp, used in the caption of the table
     */
    @Override
    public Date getDateTimeStampString()
    {
        if (mDateTimeStamp == null)
        {
            return null;
        }
  
        // A copy is returned so the caller cannot change the stored timestamp.
        return new Date(mDateTimeStamp.getTime());
    }

    public int getTotalNumRows() 
    {
        return numRows; 
    }

}
