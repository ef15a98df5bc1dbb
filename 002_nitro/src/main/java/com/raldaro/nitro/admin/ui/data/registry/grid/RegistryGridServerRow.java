/*
 * Wraps one registry grid data row for the UI, adding its read, write and control permission bits,
 * a locale, and an optional scoped default. RegistryGridServer.filterPasses sets the scoped
 * default (by scope or by exact type, under the strict option) and the flag saying whether it
 * points at a removed variable, before the row's JSON fields are filled. fillJSONFields writes the
 * permissions, the formatted last-changed date and the scoped default, and shows static password
 * values as "***".
 */
package com.raldaro.nitro.admin.ui.data.registry.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;

import java.util.Locale;

import net.sf.json.JSONObject;

public class RegistryGridServerRow extends GridServerRow {

	private static final LogCategory CAT = LogCategory.getInstance(RegistryGridServerRow.class);
	private boolean canRead = false;
	private boolean canWrite = false;
	private boolean canControl = false;
	private Locale locale = Locale.ENGLISH;
    private RegistryValueInfo scopedDefault;

    private boolean isScopedDefaultRemovedReference = false;
    private boolean isPasswordValue = false;
    
    /**
     * this is the ONLY constructor that sets the secured access bits.
     * @param gridDataRow
     * @param mLocale
     * @param mCanRead
     * @param mCanWrite
     * @param mCanControl
     */
    public RegistryGridServerRow(GridDataRow gridDataRow,Locale mLocale,boolean mCanRead,boolean mCanWrite,boolean mCanControl) {
    	
        // The base row gets read AND write as its second argument, the same combination canDelete
        // uses; control is not part of it.
        super(gridDataRow, mCanRead && mCanWrite);
        
        // The cast requires a RegistryGridBean; any other row throws, and
        // RegistryGridServer.makeServerRow then logs it and yields a null row.
        if (((RegistryGridBean)gridDataRow).isPassword()){
        	isPasswordValue = true;
        }

        // Set the locale to display data in the appropriate language
        setLocale(mLocale);
        
        //Set the rwc access bits.
        canRead = mCanRead;
        canWrite = mCanWrite;
        canControl = mCanControl;
    }
 
    // locale setter
    private void setLocale(Locale mLocale){
    	this.locale = mLocale;
    }

    // locale getter
    public Locale getLocale(){
    	return locale;
    }

    /**
     * 
     * @return the member value.
     */
    public boolean getCanControl(){
    	return canControl;
    }

    /**
     * 
     * @return the member value.
     */
    public boolean getCanRead(){
    	return canRead;
    }
    
    /**
     * 
     * @return the member value.
     */
    public boolean getCanWrite(){
    	return canWrite;
    }
    
	/**
	 * 
	 * @return TRUE if a scoped default with a value is set, FALSE otherwise.
	 */
    public boolean getHasScopedDefault() {
    	// Both a missing info object and an info with a null value count as no scoped default;
    	// under a topology filter such rows are dropped.
    	if (scopedDefault == null){
    		return false;
    	}
    	if (scopedDefault.getDefaultValue() == null){
    		return false;
    	}
    	return true;
    }

    public RegistryValueInfo getScopedDefault() {
    	return scopedDefault;
    }
 
	public String getScopedDefaultValueString() {
		// Throws if scopedDefault is null, so it is only called once getHasScopedDefault is true,
		// as fillJSONFields does.
		return String.valueOf(scopedDefault.getDefaultValue());
	}
	
	/**
	 * 
	 * @return - FALSE if the default is a RegistryReferenceValue. TRUE otherwise.
	 */
	private boolean isScopedDefaultStaticValue(){
		// Same precondition as the value string: scopedDefault must be non-null.
		if (scopedDefault.getDefaultValue() instanceof RegistryReferenceValue){
			return false;
		}
		return true;
	}

    /**
     * 
     * @param scopeName
     */
    public void setScopedDefault(String scopeName) {
    	// Looks the value up by scope, while setStrictTypeDefault asks for exactly the given type;
    	// filterPasses picks between them by the strict option.
    	setScopedDefault(((RegistryGridBean)getDataRow()).getValueScopedByType(scopeName));
    }

    /**
     * 
     * @param typeName
     */
    public void setStrictTypeDefault(String typeName) {
    	setScopedDefault(((RegistryGridBean)getDataRow()).getValueForType(typeName));
	}

    public void unsetScopedDefault() {
    	setScopedDefault((RegistryValueInfo)null);
	}
    
	@Override
	protected void fillJSONFields(JSONObject jsonObject) {
		jsonObject.put("canRead",canRead);
		jsonObject.put("canWrite",canWrite);
		jsonObject.put("canControl",canControl);
    	jsonObject.put("hasScopedDefault", getHasScopedDefault());
    	jsonObject.put("lastChanged", getLastChanged());
    	if (getHasScopedDefault()) {
    		// Only static password values are masked; a reference value is shown through its own
    		// string form.
    		if (isPasswordValue && isScopedDefaultStaticValue()){
    			jsonObject.put("scopedDefault", "***");
    		}
    		else{
    			jsonObject.put("scopedDefault", getScopedDefaultValueString());
    		}
			if (getIsScopedDefaultRemovedReference()){
				try{
					// The cast fails if the flag is true for a value that is not a
					// RegistryReferenceValue, which the owner reports when it cannot load variable
					// names; the exception is only logged and the name is left out.
					jsonObject.put("scopedDefaultVariableName", ((RegistryReferenceValue) getScopedDefault().getDefaultValue()).getReferncedVariable());
				}
				catch (Exception e){
					CAT.debug("exception trying to get the variable name", e);
				}
			}
		}
    	jsonObject.put("isScopedDefaultRemovedReference", getIsScopedDefaultRemovedReference());
	}
	
	public boolean canDelete() {
		return (canRead && canWrite);
	}	
    
	/**
	 * 
	 * @param scopedDefault
	 */
    private void setScopedDefault(RegistryValueInfo scopedDefault) {
		this.scopedDefault = scopedDefault;
	}

	public boolean getIsScopedDefaultRemovedReference() {
		return isScopedDefaultRemovedReference;
	}
	
	/**
	 * 
	 * @param isScopedDefaultRemovedReference
	 */
	public void setIsScopedDefaultRemovedReference(boolean isScopedDefaultRemovedReference) {
		this.isScopedDefaultRemovedReference = isScopedDefaultRemovedReference;
	}

	public String getLastChanged() {
		// Formats the bean's date with the date formatter for this row's locale, so rows for
		// different locales can show different text.
		return (RuleActionConstants.getDateFormatter(getLocale()).format(((RegistryGridBean)getDataRow()).getLastChanged()));
	}
}
