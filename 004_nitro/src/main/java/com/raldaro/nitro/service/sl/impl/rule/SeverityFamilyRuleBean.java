/*
 * Edits a rule with a fixed set of levels: an unconditional normal level plus conditional warning,
 * critical and fatal levels, kept in the wrapped engine rule's severity map keyed by level
 * constant. The setters and getters go through inherited helpers that take the level constant. The
 * clear methods remove one level's entry. The create methods return new beans for a level that are
 * not yet in the rule; the caller fills one in and passes it to the matching setter. validate
 * checks the levels before handing over to the inherited checks.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.rule.SeverityFamilyRule;
import com.raldaro.nitro.service.sl.interfaces.rule.UnconditionalSeverity;

import java.util.Map;

public class SeverityFamilyRuleBean extends RuleBean implements SeverityFamilyRule {

    public SeverityFamilyRuleBean() {
        super(new RuleSeverityFamily());
        // A new rule is marked non-transient so that, once saved, the service's listing methods
        // include it.
        mRule.setIsTransient(false);
    }

    public SeverityFamilyRuleBean(RuleSeverityFamily rule) {
        super(rule);
    }

    public void setNormal(UnconditionalSeverity severity) {
        setUnconditionalSeverity(severity, Severity.SEVERITY_NORMAL);
    }

    public void setWarning(ConditionalSeverity severity) {
        setConditionalSeverity(severity, Severity.SEVERITY_WARNING);
    }

    public void setCritical(ConditionalSeverity severity) {
        setConditionalSeverity(severity, Severity.SEVERITY_CRITICAL);
    }

    public void setFatal(ConditionalSeverity severity) {
        setConditionalSeverity(severity, Severity.SEVERITY_FATAL);
    }

    public void clearWarning() {
        // Clearing an absent level changes nothing. Clearing all three conditional levels makes
        // validate fail.
        mRule.getSeverities().remove(Integer.valueOf(Severity.SEVERITY_WARNING));
    }

    public void clearCritical() {
        mRule.getSeverities().remove(Integer.valueOf(Severity.SEVERITY_CRITICAL));
    }

    public void clearFatal() {
        mRule.getSeverities().remove(Integer.valueOf(Severity.SEVERITY_FATAL));
    }

    public UnconditionalSeverity getNormal() {
        return getUnconditionalSeverity(Severity.SEVERITY_NORMAL);
    }

    public ConditionalSeverity getWarning() {
        return getConditionalSeverity(Severity.SEVERITY_WARNING);
    }

    public ConditionalSeverity getCritical() {
        return getConditionalSeverity(Severity.SEVERITY_CRITICAL);
    }

    public ConditionalSeverity getFatal() {
        return getConditionalSeverity(Severity.SEVERITY_FATAL);
    }

    public UnconditionalSeverity createNormalSeverity() {
        // The new severity is not added to the rule until it is passed to setNormal.
        return new UnconditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.UnconditionalSeverity(Severity.SEVERITY_NORMAL));
    }

    public ConditionalSeverity createWarningSeverity() {
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(Severity.SEVERITY_WARNING));
    }

    public ConditionalSeverity createCriticalSeverity() {
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(Severity.SEVERITY_CRITICAL));
    }

    public ConditionalSeverity createFatalSeverity() {
        return new ConditionalSeverityBean(new com.raldaro.nitro.service.rule.rule.ConditionalSeverity(Severity.SEVERITY_FATAL));
    }

    @Override
    public boolean validate() throws RuleValidationException {
        // Normal must exist even when conditional levels are present.
        if (getNormal() == null) {
            throw new RuleValidationException("Normal severity is missing");
        }
        Map<Integer, Severity> severities = mRule.getSeverities();
        // For example, normal plus critical passes; normal alone fails with the message below.
        if (severities.get(Severity.SEVERITY_FATAL) == null &&
                severities.get(Severity.SEVERITY_CRITICAL) == null &&
                severities.get(Severity.SEVERITY_WARNING) == null) {
            throw new RuleValidationException("No conditional severities. At least one is needed.");
        }
        // The base checks run only after both of the checks above pass.
        return super.validate();
    }
}
