/*
 * Edits a rule with one conditional "fire" severity, stored in the wrapped rule's severity map
 * under the fire level. getEntityObject casts the wrapped rule to the engine SimpleRule type,
 * which is the object RuleServiceBean.saveRule saves. validate requires the fire severity before
 * running the inherited checks.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.SimpleRule;

public class SimpleRuleBean extends RuleBean implements SimpleRule {

    public SimpleRuleBean() {
        // The engine rule is built with a null argument and then marked non-transient, so it
        // appears in listings once saved.
        super(new com.raldaro.nitro.service.rule.rule.SimpleRule(null));
        mRule.setIsTransient(false);
    }

    public SimpleRuleBean(com.raldaro.nitro.service.rule.rule.SimpleRule rule) {
        super(rule);
    }               

    public @Override
    com.raldaro.nitro.service.rule.rule.SimpleRule getEntityObject() {
        return (com.raldaro.nitro.service.rule.rule.SimpleRule)mRule;
    }

    @Override
    public boolean validate() throws RuleValidationException {
        // The missing fire severity is reported before any inherited check runs.
        if (getFire() == null) {
            throw new RuleValidationException("Fire Severity is mandatory");
        }

        return super.validate();
    }

    public void setFire(ConditionalSeverity severity) {
        setConditionalSeverity(severity, Severity.SEVERITY_FIRE);
    }

    public ConditionalSeverity getFire() {
        return getConditionalSeverity(Severity.SEVERITY_FIRE);
    }

    public ConditionalSeverity createFireSeverity() {
        // The severity is detached until passed to setFire.
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(Severity.SEVERITY_FIRE));
    }

}
