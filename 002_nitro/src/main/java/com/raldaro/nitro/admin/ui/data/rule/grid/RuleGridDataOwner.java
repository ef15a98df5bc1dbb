/*
 * Supplies the rule grid's rows. addRows loads every rule from RuleService, and makeRow(String)
 * loads a single rule by id; both wrap each rule in a RuleGridBean. The rule and security services
 * arrive through setters. RuleGridServer reads the security service back to compute per-row
 * permissions. Lookup failures are logged at debug level and swallowed.
 */
package com.raldaro.nitro.admin.ui.data.rule.grid;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.Collection;

public class RuleGridDataOwner extends GridDataOwner {
    
    private static final LogCategory CAT = LogCategory.getInstance(RuleGridDataOwner.class);
    
    private ISecurityService securityService;
    private RuleService ruleService;
    
    private String mySortingKey = "Name";
    /** @see com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner#makeRow(String) */
    protected GridDataRow makeRow(String id)  {
        // Any exception from the lookup, including an unknown id, is logged and turns into a null
        // row, so callers must handle null.
        try {
            Rule mRule = ruleService.getRule(id);
            return makeRow(mRule);
        } catch (Exception e) {
            CAT.debug("Unexpected exception", e);
        }
        
        return null;
    }
    
    private GridDataRow makeRow(Rule mRule) {        
        return new RuleGridBean(mRule);        
    }
    
    /** @see com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner#addRows */
    protected void addRows() {
        // Loading is skipped when no rule service has been injected or when the inherited
        // hasRows() check is false.
        if (ruleService != null && hasRows()) {
            try {
            	// If an exception is thrown partway through, the rows added so far stay in
            	// readRows() and the remaining rules are skipped.
            	Collection<Rule> allRules = ruleService.getAllRules();                
                if (allRules != null) {
                    for (Rule eInfo : allRules) {
                        readRows().add(makeRow(eInfo));
                    }
                }
            } catch (Exception e) {
                CAT.debug("exception in addRows", e);
            }
        }
    }

    
    public void setRuleService(RuleService mRuleService) {this.ruleService = mRuleService;    }
	public RuleGridDataOwner() {
		super();
	}

	public String getMySortingKey() {
		return mySortingKey;
	}

	public void setMySortingKey(String mySortingKey) {
		this.mySortingKey = mySortingKey;
	}

	public void setSecurityService(ISecurityService bean) {
		securityService = bean;		
	}

	public ISecurityService getSecurityService() {
		return securityService;
	}	
	
	
	
}
