/*
 * Backs the installer data grid on the server. It filters rows by substring match on name,
 * cartridge name, component name, OS and architecture and by a manual flag, orders rows by one
 * chosen column, and wraps each row with a locale. The constructor gets the data owner registered
 * as "installer" and reads the locale from the current Direct Web Remoting request. If that lookup
 * fails, the locale stays null until makeServerRow falls back to English.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.util.Locale;
import java.util.Map;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class InstallerGridServer extends GridServer
{
    // Column id's for filtering
    //
    private static final int FILTERCOLUMN_NAME = 0;
    /**
     * Filter ids are matched against the keys of mColumnFilters in filterPasses; keys outside 0..5
     * are ignored.
     */
    private static final int FILTERCOLUMN_CARTRIDGE_NAME = 1;
    private static final int FILTERCOLUMN_COMPONENT_NAME = 2;
    private static final int FILTERCOLUMN_OS = 3;
    private static final int FILTERCOLUMN_ARCH = 4;
    private static final int FILTERCOLUMN_MANUAL = 5;

    // Column id's for sorting
    //
    private static final int SORTCOLUMN_NAME = 0;
    /**
     * Sort ids share values 0..4 with the filter ids, but there is no sort id for the manual flag.
     */
    private static final int SORTCOLUMN_CARTRIDGE_NAME = 1;
    private static final int SORTCOLUMN_COMPONENT_NAME = 2;
    private static final int SORTCOLUMN_OS = 3;
    private static final int SORTCOLUMN_ARCH = 4;
      
    
    /**
     * This is null when the constructor could not read the request locale, and English after the
     * first makeServerRow call in that case.
     */
    private Locale locale;
    
    private static final LogCategory CAT = 
            LogCategory.getInstance(InstallerGridServer.class);
    
    public InstallerGridServer() 
    {
        mGridDataOwner = getOwnerFromApplicationContext("installer");
        try 
        {
            WebContext webContext = WebContextFactory.get();
            locale = webContext.getHttpServletRequest().getLocale();
        } 
        catch(Exception e) 
        {
            CAT.debug("error getting locale", e);
        }
    }
    
    /**
     * A row passes only if it satisfies every non-null filter. For example, filters {0:"db",
     * 5:"1"} reject a row named "mydb" whose isManual is false.
     */
    protected boolean filterPasses(GridDataRow dr) 
    {

        InstallerGridBean bean = (InstallerGridBean)dr;

        boolean returnValue = true;
        for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) 
        {
            
            int entKey = entry.getKey();
            String entValue = entry.getValue();
            if (entValue != null) 
            {
                switch (entKey) 
                {
                    case FILTERCOLUMN_NAME:
                        if (!stringContains(bean.getName(), entValue)) 
                        {
                            returnValue = false;
                        }
                        break;
                    case FILTERCOLUMN_CARTRIDGE_NAME:
                        if (!stringContains(bean.getCartridgeName(), entValue)) 
                        {
                            returnValue = false;
                        }
                        break;
                    case FILTERCOLUMN_COMPONENT_NAME:
                        if (!stringContains(bean.getComponentName(), entValue)) 
                        {
                            returnValue = false;       
                        }
                        break;
                    case FILTERCOLUMN_OS:
                        if (!stringContains(bean.getOs(), entValue)) 
                        {
                            returnValue = false;       
                        }
                        break;
                    case FILTERCOLUMN_ARCH:
                        if (!stringContains(bean.getArch(), entValue)) 
                        {
                            returnValue = false;       
                        }
                        break;
                    case FILTERCOLUMN_MANUAL:
                        // Only the value 1 restricts rows; "0" or any other integer lets every row
                        // through, and a non-numeric value makes Integer.valueOf throw
                        // NumberFormatException.
                        if(Integer.valueOf(entValue) == 1) 
                        {
                            if(!bean.getIsManual()) 
                            {
                                returnValue = false;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        return returnValue;
    }

    /**
     * An unknown sort column leaves the result at 0, so every pair of rows counts as equal.
     */
    protected int compareRows(GridDataRow a, GridDataRow b) 
    {

        int mResult = 0;
        InstallerGridBean bean1 = (InstallerGridBean)a;
        InstallerGridBean bean2 = (InstallerGridBean)b;

        switch(getSortColumn()) 
        {
            case SORTCOLUMN_NAME:
                mResult = Utility.stringCompare(bean1.getName(), bean2.getName());
                break;
            case SORTCOLUMN_CARTRIDGE_NAME:
                mResult = Utility.stringCompare(bean1.getCartridgeName(), bean2.getCartridgeName());
                break;
            case SORTCOLUMN_COMPONENT_NAME:
                mResult = Utility.stringCompare(bean1.getComponentName(), bean2.getComponentName());
                break;
            case SORTCOLUMN_OS:
                mResult = Utility.stringCompare(bean1.getOs(), bean2.getOs());
                // OS ties are broken by OS version. For example, two "Linux" rows are ordered by
                // their version strings.
                if(mResult == 0) 
                {
                    mResult = Utility.stringCompare(bean1.getOsVersion(), bean2.getOsVersion());
                }
                break;
            case SORTCOLUMN_ARCH:
                mResult = Utility.stringCompare(bean1.getArch(), bean2.getArch());
                break;
            default:
                break;
        }

        return mResult;
    }


    public Class<? extends GridDataRow> getRowClass() 
    {

        return InstallerGridBean.class;
    }

    public InstallerGridDataOwner getOwner() 
    {
      return (InstallerGridDataOwner)mGridDataOwner;
    }
    
    protected GridServerRow makeServerRow(GridDataRow gridDataRow) 
    {

        // The English fallback is stored in the field, so getLocale returns English from this
        // point on.
        if(locale == null) 
        {
            locale = Locale.ENGLISH;
        }

        if (gridDataRow == null) 
        {
            // A null data row is logged and yields no server row.
            CAT.log("makeServerRowNull");
            return null;
        }
        else 
        {
            return new InstallerGridServerRow(gridDataRow, locale);
        }
    }
    
    public Locale getLocale() 
    {
        return locale;
    }

    public boolean canSelectAll() 
    {
        return false;
    }
    
    /**
     * Filters are cleared first and the manual filter is applied afterwards, so the default view
     * shows only manual installers. Reversing the two calls would drop that filter.
     */
    public void defaultClearFilters() 
    {
        clearFilters();
        filterBy(FILTERCOLUMN_MANUAL, "1");
    }

}
