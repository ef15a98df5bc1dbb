/*
 * Keeps the set of selected derivation items for the list view. It starts from a set created by
 * CollectionFactory.
 */
package com.raldaro.nitro.admin.ui.state.derivation.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.derivation.DerivationState;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;

public class ListDerivationState extends DerivationState {
    private static final LogCategory CAT = LogCategory.getInstance(ListDerivationState.class);
    private Set<String> selectedItems = CollectionFactory.getSet();
    
    /**
     * Replaces the set by reference, so later changes to the caller's set show up here.
     */
    public void setSelectedItems(Set<String> mSelectedItems) {
        this.selectedItems = mSelectedItems;
    }

    public Set<String> getSelectedItems() {
        return this.selectedItems;
    }
    
}
