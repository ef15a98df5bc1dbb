/*
 * Provides one shared Principal for the rule service, with the fixed name "RuleService", that
 * counts as equal to any instance of its own class.
 */
package com.raldaro.nitro.service.rule.service;

import java.security.Principal;

/**
 * Singleton principal identifying the rule service.
 */
public final class RuleServicePrincipal implements Principal {
    private static RuleServicePrincipal sSimgleton = new RuleServicePrincipal();

    public static RuleServicePrincipal getInstance() {
        return sSimgleton;
    }

    private RuleServicePrincipal() {
    }

    @Override
    public boolean equals(Object another) {
        return another != null && (another instanceof RuleServicePrincipal);
    }

    /**
     * The hash comes from the class object, so it agrees with equals, which treats every instance
     * of this class as equal.
     */
    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String getName() {
        return "RuleService";
    }
}
