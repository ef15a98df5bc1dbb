package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.FiringStrategy;
import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;

/**
 * Wrapper for firing-strategy definitions <br>
 * This is a leaf bean and has no accessors.
 * 
 */
public class FiringFilterBean implements FiringFilter {

    protected FiringStrategy mFilter;

    public FiringFilterBean(FiringStrategy filter) {
        mFilter = filter;
    }

    /**
     * Package-private so only the rule wrappers can unwrap the strategy, as
     * RuleBean.setFiringFilters does.
     */
    FiringStrategy getEntityObject() {
        return mFilter;
    }
}
