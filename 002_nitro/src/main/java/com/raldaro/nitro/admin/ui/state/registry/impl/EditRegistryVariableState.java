package com.raldaro.nitro.admin.ui.state.registry.impl;

import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableHelper;
import com.raldaro.nitro.admin.ui.state.registry.RegistryEditState;

import java.util.List;

/**
 * Supports state storage for edit variable pages 
 *
 */
public class EditRegistryVariableState extends RegistryEditState {

    /*
     * The helper for the registry variable
     */
    private RegistryVariableHelper registryHelper;
    
    /**
     * Constructor
     * @param rv RegistryVariableHelper
     * @param sp String The scope
     * @param cReferences List<String> 
     * @param rVariables List<String> 
     */
    public EditRegistryVariableState(RegistryVariableHelper rv, String sp, List<String> cReferences, List<String> rVariables){
        super();
        // Get Helper
        registryHelper = rv;
        
        // initialize isPassword
        setIsPassword(rv.isPasswordValue());
        
        // Set Scope/ Instance info
        setScope(sp);

        // Set Title Name
        this.setRegistryVariableName(registryHelper.getName());
        
        // circular reference detected, show specific one type service instance
        if (cReferences != null && cReferences.size() > 0) {
            this.setCircularReferences(cReferences);
        }
        // Get Referrable Variables
        if (rVariables != null && rVariables.size() > 0) {
            if (cReferences != null) {
                // Changes the caller's list by dropping the circular names from it.
                rVariables.removeAll(cReferences);
            }
            this.setReferrableVariables(rVariables);
        }
    }

    /**
     * Get the helper
     */
    public RegistryVariableHelper getRegistryHelper() {
        return registryHelper;
    }
    
    /**
     * Get the is scoped boolean
     * @return true if enable
     */
    public boolean getIsScoped() {
        // getScope never returns null, so only the blank check matters.
        if (getScope()  == null || getScope().trim().equals("")) {return false;}
        return true;
    }
    
    /**
     * set variable
     * @param newV
     */
    public void setVariable(RegistryVariableHelper newV) {
        // Swaps only the helper; the name, password flag and scope stay as they were built.
        registryHelper = newV;
    }
    
}
