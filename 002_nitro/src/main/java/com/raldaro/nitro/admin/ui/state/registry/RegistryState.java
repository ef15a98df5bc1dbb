package com.raldaro.nitro.admin.ui.state.registry;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Supports state storage for registry pages 
 *
 */
public class RegistryState {
    
    /**
     * The locale
     */
    private Locale locale;
    
    /**
     * The scope (to edit the registry variable)
     */
    private String scope;
    
    /**
     * The name of the registry variable
     */
    private String registryVariableName;
    
    /**
     * flag for saved or not
     */
    private boolean isSaved = false;
    
    /**
     * flag for error or not
     */
    private boolean isError = false;
    
    /**
     * flag to display only error message in tooltip
     */
    private boolean showErrorOnly = false;
    
    /**
     * error message
     */
    private ArrayList<String> errorMsg = new ArrayList<String>();
    
    /**
     * used to preserve from flag in the case of errors
     */
    private String from;
    
    /**
     * flag for duplicate name error
     */
    private boolean isDuplicateNameException = false;
    
    /**
     * Copy RV Id
     */
    private String copyId;
    
    /**
     * new RV name
     */
    private String newRvName;
    
    /**
     * Get the title
     */
    public String getTitleRegVarName() {
        // An unset name gives an empty title rather than going through the shortening step.
        if (this.registryVariableName == null) {return "";}
        
        // Font and maximum width both depend on the locale, so the same name can be cut at
        // different points in different locales.
        String newTitleName = Utility.getShortString(RegistryActionConstants.getFont(getLocale()), 
                                                     registryVariableName, 
                                                     RegistryActionConstants.getMaxTitleCharVarName(getLocale()));
        
        // Any change made by shortening is marked by appending "..."; a name that already fits is
        // returned unchanged.
        if (newTitleName.equals(registryVariableName)) {
            
            return newTitleName;
            
        } else {

            newTitleName = newTitleName + "...";
            
            return newTitleName;
        }
    }
    
    /**
     * Get error messages
     */
    public ArrayList<String> getErrorMsg() {
        return this.errorMsg;
    }

    /**
     * get show error only flag
     */
    public boolean getShowErrorOnly() {
        return this.showErrorOnly;
    }

    /**
     * set show error only flag
     */
    public void setShowErrorOnly(boolean b) {
        this.showErrorOnly = b;
    }
    
    /**
     * Clear error message
     */
    public void clearErrorMsg()
    {
        // Clearing the messages also turns off error-only display, but isError is left unchanged.
        this.errorMsg.clear();
        this.showErrorOnly = false;
    }
    
    /**
     * Set error message
     */
    public void setErrorMsg(String errorMessage) {
        this.errorMsg.add(errorMessage);
    }

    /**
     * get error flag
     */
    public boolean getIsError() {
        return this.isError;
    }
    
    /**
     * set error flag
     */
    public void setIsError(boolean mIsError) {
        this.isError = mIsError;
    }

    /**
     * get isSaved flag
     */
    public boolean getIsSaved() {
        return isSaved;
    }

    /**
     * set IsSaved flag
     */
    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }
    
    /**
     * Set the Name of the variable being edited
     */
    protected void setRegistryVariableName(String vName) {
        this.registryVariableName = vName;
    }
    
    /**
     * Get the name of the variable being edited
     */
    public String getRegistryVariableName() {
        return this.registryVariableName;
    }

    /**
     * Get the scope
     */
    public String getScope() {
        // An unset scope reads as an empty string, so scope comparisons and emptiness checks need
        // no null check.
        if (scope == null) {return "";}
        return scope;
    }

    /**
     * Get Previous Action
     */
    public String getFrom() {
        if (from == null) {return("");}
        return from;
    }
    
    /**
     * Set previous Action
     */
    public void setFrom(String mFrom) {
        from = mFrom;
    }
    
    /**
     * Set the scope
     * @param mScope
     */
    public void setScope(String mScope) {
        this.scope = mScope;
    }
    
    /**
     * Get the preferred locale
     */
    public Locale getLocale() {
        return locale;
    }
    
    /**
     * Set the preferred locale
     */
    public void setLocale(Locale locale) {
        // A null locale falls back to English, which keeps getTitleRegVarName and message lookups
        // from receiving null.
        if (locale != null) {
            this.locale = locale;
        } else {
            this.locale = Locale.ENGLISH;
        }
    }
   
    /**
     * Get copy id
     */
    public String getCopyId() {
        return this.copyId;
    }

    /**
     * Set copy id
     */
    public void setCopyId(String copyId) {
        this.copyId = copyId;
    }

    /**
     * Get new rv name
     */
    public String getNewRvName() {
        return this.newRvName;
    }

    /**
     * Set new rv name
     */
    public void setNewRvName(String newRvName) {
        this.newRvName = newRvName;
    }

    /**
     * Get IsDuplicateNameException flag
     */
    public boolean getIsDuplicateNameException() {
        return isDuplicateNameException;
    }

    /**
     * Set IsDuplicateNameException flag
     */
    public void setIsDuplicateNameException(boolean isDuplicateNameException) {
        this.isDuplicateNameException = isDuplicateNameException;
    }

}
