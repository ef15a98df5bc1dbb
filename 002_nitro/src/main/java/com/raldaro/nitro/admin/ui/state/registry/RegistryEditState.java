package com.raldaro.nitro.admin.ui.state.registry;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports state storage for registry pages with scope values that are able to circular reference
 *
 */
public class RegistryEditState extends RegistryState {
       
    // if circular reference detected, show specific one type service instance
    private List<String> circularReferences;
    
    // referrable variables
    private List<String> referrableVariables;
    
    // mask the password
    private boolean isPassword;
    
    /**
     * Constructor
     */
    public RegistryEditState(){
        super();
        // Both lists start empty, so getHasCircularReferences can call size without a null check
        // on a fresh object.
        this.circularReferences = new ArrayList<String>();
        this.referrableVariables = new ArrayList<String>();
        this.isPassword = false;
    }
  
    /**
     * Get circular References
     * @return List
     */
    public List<String> getCircularReferences() {
        return this.circularReferences;
    }
    
    /**
     * Get referrable Variables
     * @return List
     */
    public List<String> getReferrableVariables() {
        return this.referrableVariables;
    }
    
    /**
     * Get has circularReferences flag
     */
    public boolean getHasCircularReferences() {
        // Throws if setCircularReferences was given null, because this reads size directly.
        if (this.circularReferences.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check if in referrable variables
     */
    public boolean isInReferrableVariables(String cVarName) {
        // A null name, a null list or an empty list all mean the name is not referrable.
        if (this.referrableVariables == null || this.referrableVariables.size() == 0 || cVarName == null) {return false;}
        
        if (this.referrableVariables.contains(cVarName)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Set circularReferences
     * @param circularReferences
     */
    public void setCircularReferences(List<String> circularReferences) {
        this.circularReferences = circularReferences;
    }
    
    /**
     * Set referrableVariables
     * @param referrableVariables
     */
    public void setReferrableVariables(List<String> referrableVariables) {
        // Keeps the caller's list itself, and isInReferrableVariables accepts null here.
        this.referrableVariables = referrableVariables;
    }
    
    /**
     * set isPassword
     */
    public void setIsPassword(boolean b) {
        this.isPassword = b;
    }
    
    /**
     * get isPassword
     */
    public boolean getIsPassword() {
        return this.isPassword;
    }
}
