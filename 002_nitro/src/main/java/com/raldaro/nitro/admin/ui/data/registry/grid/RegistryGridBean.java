package com.raldaro.nitro.admin.ui.data.registry.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;

import java.util.Date;

import net.sf.json.JSONObject;

/**
 * Grid row wrapping one registry variable; every getter reads through to the wrapped variable, so
 * values reflect it at call time, not at construction.
 */
public class RegistryGridBean extends GridDataRow {

	private static final LogCategory CAT = LogCategory.getInstance(RegistryGridBean.class);
	
	//
	// raw information is stored in 'org'.
	//
	private RegistryVariableInterface org;
	/**
	 * Set from outside by the data owner, which holds the list of known variable names; the bean
	 * cannot work this out alone.
	 */
	private boolean isGlobalDefaultRemovedReference = false;
	private boolean isPasswordValue = false;

	/**
	 * 
	 * @param 	- the RegistryVariable that is being createrd.
	 */
	public RegistryGridBean(RegistryVariableInterface vInfo) {
		super(vInfo.getId());
		
		//
		// save off the member information
		//
		org = vInfo;

		// A password type is detected once here; fillJSONFields later uses it to mask static
		// global defaults.
		if (org.getValueClass().equals(PasswordValue.class)){
			isPasswordValue = true;
		}
	}

	public String getNameWithEscape() {
		String returnString = org.getName();
		// A null name becomes an empty string rather than being escaped, so the page script never
		// sees a null.
		if (returnString == null) {
			return "";
		}
		else {
			returnString = Utility.getJavaScriptString(returnString);
			return returnString;
		}
	}
	
	/**
	 * 
	 * @return - the cartridge name. If the cartridge name == null, return ""
	 */
	public String getCartridgeName() {
		return org.getCartridgeName() == null ? "" : org.getCartridgeName();
	}
	
	/**
	 * 
	 * @return - the cartridge version. If the cartridge version == null, return ""
	 */
	public String getCartridgeVersion() {
		return org.getCartridgeVersion() == null ? "" : org.getCartridgeVersion();
	}
	
	public String getName() {
		return org.getName();
	}

	public String getComment() {
		return org.getComment();
	}

	@SuppressWarnings("unchecked")
	public Class getValueClass(){
		return org.getValueClass();
	}

	public String getValueClassName() {
		return getValueClass().getSimpleName();
	}

	public boolean getHasGlobalDefault() {
		// A global default info with a null value counts as having no default, which matches how
		// the JSON output and the filter treat it.
		if ((getGlobalDefault() != null) && (getGlobalDefault().getDefaultValue() != null)) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @return - FALSE - if the global default is a RegistryReferenceValue. TRUE otherwise.
	 */
	public boolean isGlobalDefaultStaticValue(){
		// With no global default at all this returns true, so callers must check
		// getHasGlobalDefault first.
		if ((getGlobalDefault() != null) && (getGlobalDefault().getDefaultValue() instanceof RegistryReferenceValue)){
			return false;
		}
		return true;
	}
	
	public String getGlobalDefaultValueString() {
		// Throws if there is no global default info; call it only after getHasGlobalDefault
		// returns true.
		return String.valueOf(getGlobalDefault().getDefaultValue());
	}

	public RegistryValueInfo getGlobalDefault() {
		return org.getGlobalDefaultValueInfo();
    }
    
	/**
	 * 
	 * @param typeName - the type one wishes to use.
	 * @return the registry value info object for exactly the given type.
	 */
	public RegistryValueInfo getValueForType(String typeName) {
		return org.getValueForType(typeName);
	}

    /**
     * 
     * @param typeName - the scoping type one wishes to use.
     * @return the registry value info object scoped by the given type.
     */
    public RegistryValueInfo getValueScopedByType(String typeName) {
    	return org.getValueScopedByType(typeName);
    }
    
    public Date getLastChanged() {
    	return org.getLastChanged();
    }
    
	/**
	 * This method is responsible for converting 'this' into a JSONObject instance.
	 */
	@Override
	public void fillJSONFields(JSONObject jObject) {
		jObject.put("id", getId());
		jObject.put("cartridgeName", getCartridgeName());
		jObject.put("cartridgeVersion", getCartridgeVersion());
		jObject.put("name", getName());
		jObject.put("valueClassName", getValueClassName());
		jObject.put("hasGlobalDefault", getHasGlobalDefault());
		if (getHasGlobalDefault()) {
			// A static password default is sent as "***", while a reference default is shown as-is
			// because its text names another variable, not a secret.
			if (isPasswordValue && isGlobalDefaultStaticValue()){
				jObject.put("globalDefault", "***");
			}
			else{
				jObject.put("globalDefault", getGlobalDefaultValueString());
			}
			if (getIsGlobalDefaultRemovedReference()){
				// The cast needs the default to be a reference value; a failure is only logged at
				// debug level, and the variable name is then left out of the JSON.
				try{
					jObject.put("globalDefaultVariableName", ((RegistryReferenceValue) getGlobalDefault().getDefaultValue()).getReferncedVariable());
				}
				catch (Exception e){
					CAT.debug("just ignore the exception ", e);
				}
			}
		}
		// Always written, even when there is no global default, so the client always receives the
		// flag.
		jObject.put("isGlobalDefaultRemovedReference", getIsGlobalDefaultRemovedReference());
		jObject.put("comment", getComment());
	}

	public boolean getIsGlobalDefaultRemovedReference() {
		return isGlobalDefaultRemovedReference;
	}
	
	public void setIsGlobalDefaultRemovedReference(boolean isGlobalDefaultRemovedReference) {
		this.isGlobalDefaultRemovedReference = isGlobalDefaultRemovedReference;
	}
	
	protected boolean isPassword(){
		return isPasswordValue;
	}
}
