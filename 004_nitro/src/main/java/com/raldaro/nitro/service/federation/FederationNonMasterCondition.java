/*
 * Condition that is the exact negation of FederationMasterCondition, so exactly one of the two
 * holds in a JVM.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.util.StandardConditionMBean;

import javax.management.NotCompliantMBeanException;

/** Returns true only if not running alarm federation. */
public class FederationNonMasterCondition extends StandardConditionMBean {

    public FederationNonMasterCondition() throws NotCompliantMBeanException {
    }
    
    @Override
    public boolean evaluateImpl() {
        return !FederationMasterCondition.getValue();
    }
}
