package com.raldaro.nitro.admin.ui.data.license.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.license.impl.LicenseInfoWrapper;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;

import java.util.List;

/**
 * License Data Owner; the rows themselves are built by the grid server
 * from the licensing service.
 */
public class LicenseGridDataOwner extends GridDataOwner
{
    private static final LogCategory CAT = LogCategory.getInstance(LicenseGridDataOwner.class);

    /**
     * Set by injection; transient, so it is not carried through serialization and must be set
     * again before use.
     */
    protected transient Licensing licensingService;
    
    public void setLicensingService(Licensing licensing) 
    {
        this.licensingService = licensing;
    }

    public Licensing getLicensingService() 
    {
        return this.licensingService;
    }
    
    /*
     * Factory method used to create row items for the grid.
     * @param id table-unique id
     * @return the row to use in the grid
     */
    @Override   
    public GridDataRow makeRow(String id) 
    {
        // Always returns null; rows for this grid are built by LicenseGridServer.regenerate from
        // the licensing service.
        return null;
    }

    /**
     * A grid needs to inform the data owner when the grid gets sorted
     * or re-organized in some way. Nothing needs to be done here
     */
    @Override   
    public synchronized void invalidateAll() 
    {
        return;
    }

    /*
     * Grid needs to inform of any ids that are out of date.
     * Nothing needs to be done here
     */
    @Override   
    public synchronized void invalidate(String id) 
    {	
        return;
    }

    /**
     * Define the "universe" of rows we'll process
     */
    @Override
    protected void addRows() {}

    /**
     * Always returns null; callers must read rows from the grid server, not from this owner.
     */
    @Override
    public synchronized List<LicenseInfoWrapper> getRows()
    {
         List<LicenseInfoWrapper> rows_list = null;

        return rows_list;
    }
}
