/*
 * Grid row for installers that keeps the locale given by InstallerGridServer.makeServerRow
 * alongside the wrapped data row.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.util.Locale;

public class InstallerGridServerRow extends GridServerRow 
{
    
    private Locale locale;
    
    public InstallerGridServerRow(GridDataRow gridDataRow, Locale loc) 
    {
        super(gridDataRow, false);
        setLocale(loc);
    }
    
    private void setLocale(Locale loc) 
    {
        locale = loc;
    }
    
    /**
     * Set once in the constructor; rows built by InstallerGridServer never get a null locale.
     */
    public Locale getLocale() 
    {
        return locale;
    }


}
