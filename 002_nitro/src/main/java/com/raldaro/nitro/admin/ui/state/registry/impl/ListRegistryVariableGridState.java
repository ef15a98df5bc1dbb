/*
 * Builds the state for a registry variable list grid, keeping the given topology names in a
 * TreeSet so the grid gets them in sorted order with no duplicates. A null name set leaves the
 * list empty.
 */
package com.raldaro.nitro.admin.ui.state.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.registry.RegistryState;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class ListRegistryVariableGridState extends RegistryState {
    
    private final static LogCategory CAT = LogCategory.getInstance(ListRegistryVariableGridState.class);

    // sorted topology names
    private TreeSet<String> simpleTopologyList = new TreeSet<String>();
    
    /**
     * Constructor
     */
    public ListRegistryVariableGridState(Set<String> topologyNames, Locale mLocale) {
        super();
        if (topologyNames != null) {
            // Copies the names into this state's own set, so later changes to the caller's set do
            // not affect it.
            simpleTopologyList.addAll(topologyNames);
        }
    }
   
    /**
     * Get sorted topology names
     */
    public TreeSet<String> getSimpleTopologyList() {
        // Returns the live set, not a copy.
        return this.simpleTopologyList;
    }

}
