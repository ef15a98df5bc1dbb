package com.raldaro.nitro.admin.ui.state.registry.impl;

import com.raldaro.nitro.admin.ui.data.common.CartridgeBasedTopology;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryValueWrapper;
import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableHelper;
import com.raldaro.nitro.admin.ui.data.registry.impl.TopologyFilterHelper;
import com.raldaro.nitro.admin.ui.state.registry.RegistryState;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Supports state storage for create rv value page
 */
public class CreateRegistryValueState extends RegistryState {
    
    /*
     * The helper for topology information
     */
    private TopologyFilterHelper topologyHelper;

    /*
     * The helper for the registry variable
     */
    private RegistryVariableHelper registryHelper;
    
    /*
     * The index of the entry being edited
     */
    private int index;
    
    // if circular reference detected, show specific one type service instance
    private List<String> circularReferences;
    
    // referrable variables
    private List<String> referrableVariables;
    
    // mask the password
    private boolean isPasswordValue;
    

    /**
     * Constructor
     * @param topologyList The topology to use
     * @param hp The helper for the registry variable
     * @param cReferences circular references
     * @param rVariables referrable variables
     * @param mLocale The locale
     */
    public CreateRegistryValueState(CartridgeBasedTopology topologyList, RegistryVariableHelper hp, List<String> cReferences, List<String> rVariables, Locale mLocale) {
        super();
        this.circularReferences = new ArrayList<String>();
        this.referrableVariables = new ArrayList<String>();
        this.isPasswordValue = false;
        
        // Set before building the topology helper, because that helper reads getLocale().
        setLocale(mLocale);
        // Dereferences hp here, so a null helper fails at once, before any other state is set.
        this.isPasswordValue = hp.isPasswordValue();

        // Get Topology Information
        topologyHelper = new TopologyFilterHelper(topologyList, getLocale());
        
        // Get Helper for RV
        registryHelper = hp;
        
        this.setRegistryVariableName(registryHelper.getName());
        
        // Only a non-empty list replaces the empty default, so the circular-references list is
        // never null.
        if (cReferences != null && cReferences.size() > 0) {
            this.circularReferences = cReferences;
        }
        
        if (rVariables != null && rVariables.size() > 0) {
            if (cReferences != null) {
                // Removes the circular names from the caller's own list, which changes the
                // argument passed in. Referrable variables therefore never include circular ones.
                rVariables.removeAll(cReferences);
            }
            this.referrableVariables = rVariables;
        }
    }
    
    /**
     * Get information on the topologies
     * @return The filter helper
     */
    public TopologyFilterHelper getTopologyHelper() {
        return topologyHelper;
    }

    /**
     * Get the index of a particular value
     * @return the index
     */
    public int getIndex() {
        return this.index;
    }
    
    /**
     * Set the Index of a particular value
     */
    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * Get the current value
     * @return the current
     */
    public RegistryValueWrapper getCurrentValue() {
        // Reads the entry at the index set through setIndex. The index defaults to 0, and an
        // out-of-range index throws.
        RegistryValueWrapper result =  registryHelper.getValueList().getValueList().get(index);
        return result;
    }
    
    /**
     * Get the new value
     * @return the new
     */    
    public RegistryValueWrapper getNewValue() {
        return registryHelper.getValueList().getNewValue();
    }
    
    /**
     * Get the helper for the registry variable belonging to the value
     */
    public RegistryVariableHelper getRegistryHelper() {
        return registryHelper;
    }

    /**
     * Get the enable/disable state of the save button
     * @return true if enable
     */
    public boolean getEnableAdd() {

        // Add stays disabled until there is a non-blank value and a non-blank topology type, and
        // the type is not the all-types entry for the locale.
        if (getNewValue().getNewValue()  == null || getNewValue().getNewValue().trim().equals("")) {return false;}
        if (getNewValue().getNewTopologyType()  == null || getNewValue().getNewTopologyType().trim().equals("")) {return false;}
        if (getNewValue().getNewTopologyType().trim().equals(RegistryActionConstants.getAllTypes(getLocale()))) {return false;}
        
        return true;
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
        if (this.circularReferences.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Get isPassword
     */
    public boolean getIsPassword() {
        return this.isPasswordValue;
    }
    
    /**
     * Get IsValueClassBoolean
     */
    public boolean getIsValueClassBoolean() {
        return registryHelper.getIsValueClassBoolean();
    }
    
}
