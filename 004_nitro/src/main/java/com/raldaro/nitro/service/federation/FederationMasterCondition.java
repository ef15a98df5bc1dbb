/*
 * Condition that is true when the JVM was started with the system property below set to true.
 * Boolean.getBoolean reads it once at class load, so later changes to the property are not seen.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.util.StandardConditionMBean;

import javax.management.NotCompliantMBeanException;

/** Returns true only if running alarm federation. */ 
public class FederationMasterCondition extends StandardConditionMBean {

    private static final boolean sIsFederation = Boolean.getBoolean("foglight.federation");
    
    public FederationMasterCondition() throws NotCompliantMBeanException {
    }
    
    public static boolean getValue() {
        return sIsFederation;
    }
    
    @Override
    public boolean evaluateImpl() {
        return getValue();
    }
}
