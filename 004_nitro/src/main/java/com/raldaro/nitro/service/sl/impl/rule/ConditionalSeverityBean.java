/*
 * Exposes the condition text of a wrapped severity, building a Condition from the string on set
 * and reading its text on get. The severity must be a domain ConditionalSeverity, or both
 * accessors throw ClassCastException.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.expression.Condition;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.rule.ConditionalSeverity;

/**
 * convenience wrapper to expose a condtional-severity defintions via accessors.
 * 
 */
public class ConditionalSeverityBean extends UnconditionalSeverityBean implements ConditionalSeverity {

    /**
     * Package-private, so rule beans in this package create the wrappers.
     */
    ConditionalSeverityBean(Severity severity) {
        super(severity);
    }

    //   === setters ====

    public void setCondition(String condition) {
        ((com.raldaro.nitro.service.rule.rule.ConditionalSeverity) mSeverity)
                .setCondition(new Condition(condition));
    }

    // === getters === 

    public String getCondition() {
        // Throws NullPointerException if the severity has no Condition object set.
        return ((com.raldaro.nitro.service.rule.rule.ConditionalSeverity) mSeverity).getCondition()
                .getText();
    }

}
