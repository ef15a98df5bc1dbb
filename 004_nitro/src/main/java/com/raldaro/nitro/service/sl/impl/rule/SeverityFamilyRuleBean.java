package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;

import java.util.Map;

/**
 * Severity-family rule: one unconditional normal severity plus up to three conditional ones,
 * stored in the rule's severity map by integer key.
 */
public class SeverityFamilyRuleBean extends RuleBean implements SeverityFamilyRule {

    /**
     * A new rule is marked non-transient so getAllRules and getAllRulesInfo list it once saved.
     */
    public SeverityFamilyRuleBean() {
        super(new RuleSeverityFamily());
        mRule.setIsTransient(false);
    }

    public SeverityFamilyRuleBean(RuleSeverityFamily rule) {
        super(rule);
    }

    // Severity keys: 0 = normal, 2 = warning, 3 = critical, 4 = fatal
    public void setNormal(UnconditionalSeverity severity) {
        setUnconditionalSeverity(severity, 0);
    }

    public void setWarning(ConditionalSeverity severity) {
        setConditionalSeverity(severity, 2);
    }

    public void setCritical(ConditionalSeverity severity) {
        setConditionalSeverity(severity, 3);
    }

    public void setFatal(ConditionalSeverity severity) {
        setConditionalSeverity(severity, 4);
    }

    public void clearWarning() {
        // Integer.valueOf makes this a key removal; with a bare int the Map would still treat it
        // as a key, not an index, but boxing keeps the intent explicit.
        mRule.getSeverities().remove(Integer.valueOf(2));
    }

    public void clearCritical() {
        mRule.getSeverities().remove(Integer.valueOf(3));
    }

    public void clearFatal() {
        mRule.getSeverities().remove(Integer.valueOf(4));
    }

    public UnconditionalSeverity getNormal() {
        return getUnconditionalSeverity(0);
    }

    public ConditionalSeverity getWarning() {
        return getConditionalSeverity(2);
    }

    public ConditionalSeverity getCritical() {
        return getConditionalSeverity(3);
    }

    public ConditionalSeverity getFatal() {
        return getConditionalSeverity(4);
    }

    public UnconditionalSeverity createNormalSeverity() {
        return new UnconditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.UnconditionalSeverity(0));
    }

    public ConditionalSeverity createWarningSeverity() {
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(2));
    }

    public ConditionalSeverity createCriticalSeverity() {
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(3));
    }

    public ConditionalSeverity createFatalSeverity() {
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(4));
    }

    @Override
    public boolean validate() throws RuleValidationException {
        // Normal is mandatory; among warning, critical and fatal at least one must be set before
        // the base checks run.
        if (getNormal() == null) {
            throw new RuleValidationException("Normal severity is missing");
        }
        Map<Integer, Severity> severities = mRule.getSeverities();
        if (severities.get(4) == null &&
                severities.get(3) == null &&
                severities.get(2) == null) {
            throw new RuleValidationException("No conditional severities. At least one is needed.");
        }
        return super.validate();
    }
}
