/*
 * Server-side grid row for a derivation. It holds the permission flags and the locale, and adds
 * them with a locale-formatted last-changed date to the row's JSON.
 */
package com.raldaro.nitro.admin.ui.data.derivation.grid;

import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.util.Locale;

import net.sf.json.JSONObject;

public class DerivationGridServerRow extends GridServerRow
{
           
    private boolean canRead = false;
    private boolean canWrite = false;
    private boolean canControl = false;
	
    private Locale locale = Locale.ENGLISH;
    
    public DerivationGridServerRow(GridDataRow dataRow, Locale mLocale, boolean mCanRead, boolean mCanWrite, boolean mCanControl)
    {
        // The flag passed to the superclass is read AND write, the same condition canDelete uses.
        super(dataRow, mCanRead && mCanWrite);
        setLocale(mLocale);
       	canRead = mCanRead;
    	canWrite = mCanWrite;
    	canControl = mCanControl;   	
    }
    
    private void setLocale(Locale mLocale){
    	locale = mLocale;
    }
    
    public Locale getLocale(){
    	return locale;
    }
    
    public boolean getCanControl(){
    	return canControl;
    }
    
    public boolean getCanRead() {
    	return canRead;
    }
    
    public boolean getCanWrite() {
    	return canWrite;
    }
    
    protected void fillJSONFields( JSONObject jsonObject )
    {
        jsonObject.put( "canRead", canRead );
        jsonObject.put( "canWrite", canWrite );
        jsonObject.put( "canControl", canControl );
        // The date is sent as text already formatted for this row's locale rather than as a raw
        // Date.
        jsonObject.put( "lastChanged", getLastModified() );
    }

    public boolean canDelete() {
    	return canRead && canWrite;
    }
    
    public String getPropertyName(){
    	return ((DerivationGridBean)this.getDataRow()).getPropertyName();
    }
    
    public String getId(){
    	return this.getDataRow().getId();
    }
    
    public String getLastModified(){
    	// The formatter is looked up for this row's locale on each call.
    	return RuleActionConstants.getDateFormatter(getLocale()).format( ((DerivationGridBean)this.getDataRow()).getLastChanged() );
    }
    
}
