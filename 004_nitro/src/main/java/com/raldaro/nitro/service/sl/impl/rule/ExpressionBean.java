package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.sl.interfaces.rule.Expression;

/**
 * convenience wrapper to expose an expression defintions via accessors.
 * 
 */
public class ExpressionBean extends VariableBean implements Expression {

    /**
     * Wraps a domain Expression so RuleBean can unwrap it again through getEntityObject in
     * setExpressions.
     */
    public ExpressionBean(com.raldaro.nitro.service.rule.expression.Expression expression) {
        super(expression);
    }

}
