package com.raldaro.nitro.admin.ui.state.registry.impl;

import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryValueWrapper;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableHelper;
import com.raldaro.nitro.admin.ui.state.registry.RegistryEditState;

import java.util.List;

/**
 * Supports state storage for edit rv value page 
 *
 */
public class EditRegistryValueState extends RegistryEditState {

    /*
     * The helper for the registry variable
     */
    private RegistryVariableHelper registryHelper;
    
    /*
     * The value being edited
     */
    private RegistryValueWrapper editingValue;
    
    /*
     * The index of the entry being edited
     */
    private int index;
    
    /*
     * The filter scope
     */
    private String filterScope;

    // can read from UI
    private boolean canRead;
    
    // can write from UI
    private boolean canWrite;
    
    /**
     * Constructor
     * @param rv The variable helper
     * @param sp The scope
     * @param cReferences circular references
     * @param rVariables referrable variables
     */
    public EditRegistryValueState(RegistryVariableHelper rv, String sp, List<String> cReferences, List<String> rVariables){
        super();
        // set scope before the variable, which looks up the value for it
        setScope(sp);
        // set variable
        setVariable(rv);
        
        // circular reference detected, show specific one type service instance
        if (cReferences != null && cReferences.size() > 0) {
            setCircularReferences(cReferences);
        }
        // Get Referrable Variables
        if (rVariables != null && rVariables.size() > 0) {
            if (cReferences != null) {
                // Removes the circular names from the caller's own list, so the argument is
                // changed too.
                rVariables.removeAll(cReferences);
            }
            setReferrableVariables(rVariables);
            
        }
    }
    
    /**
     * Initialize with a registry helper
     */
    public void setVariable(RegistryVariableHelper rv) {
        
        registryHelper = rv;
        
        // A null helper throws here. Access rights are copied once, so later helper changes are
        // not reflected.
        canRead = rv.getCanRead();
        canWrite = rv.getCanWrite();
        
        // initialize isPassword
        if (rv.isPasswordValue()) {
            // Only ever turns the flag on, so calling setVariable again does not clear an earlier
            // true.
            setIsPassword(true);
        }

        // Set Title Name
        this.setRegistryVariableName(registryHelper.getName());
        
        int curIndex = 0;
        
        // Picks the first entry whose scope matches. With no match, index and editingValue keep
        // their previous values, which are 0 and null on the first call.
        for (RegistryValueWrapper wp : registryHelper.getValueList().getValueList()) {
            
            if (wp.isSameScope(getScope())) {
                index = curIndex;
                editingValue = wp;
                break;
            }
            curIndex++;
        }

    }
    
    /**
     * Get the helper
     */
    public RegistryVariableHelper getRegistryHelper() {
        return registryHelper;
    }
    
    /***
     * Get the current value being edited
     * @return the current value
     */
    public RegistryValueWrapper getEditingValue() {
        return editingValue;
    }
    
    public int updateEdit() {
        // Defaults to also updating the default value.
        return updateEdit(true);
    }
    
    /**
     * Update the edit, shouldUpdateDefault is passed on to the helper
     */
    public int updateEdit(boolean shouldUpdateDefault) {
        // Writes back through the helper at the index found in setVariable.
        return registryHelper.updateCurrent(index, shouldUpdateDefault);
    }
    
    /**
     * Get the has filter scope boolean
     * @return true if enable
     */
    public boolean getHasFilterScope() {
        if (filterScope  == null || filterScope.trim().equals("")) {return false;}
        return true;
    }
    
    /**
     * Return the filter scope
     * @return The scope
     */
    public String getFilterScope() {
        return this.filterScope;
    }

    /**
     * Set the filter scope
     * @param filterScope the scope
     */
    public void setFilterScope(String filterScope) {
        this.filterScope = filterScope;
    }
    
    /**
     * get canRead
     */
    public boolean getCanRead() {
        return canRead;
    }
    
    /**
     * get canWrite
     */
    public boolean getCanWrite() {
        return canWrite;
    }
}
