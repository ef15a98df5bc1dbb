package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;

/**
 * UI state for the rule list page: the ids of the selected rows, plus the suspend lengths, error
 * and saved flags of the common rule state.
 */
public class ListRuleState extends RuleState {
    private Set<String> selectedItems = CollectionFactory.getSet();

    /**
     * A null selection clears the selected rows.
     */
    public void setSelectedItems(Set<String> mSelectedItems) {
        if (mSelectedItems == null) {
            this.selectedItems = CollectionFactory.getSet();
        } else {
            this.selectedItems = mSelectedItems;
        }
    }

    public Set<String> getSelectedItems() {
        return this.selectedItems;
    }
}
