/*
 * One comparison of a property against a value, using an operator from Expression;
 * NitroRestrictions eq through ge create it, and all three fields are fixed at construction.
 */
package com.raldaro.nitro.service.criterion;

public class NitroSimpleExpression implements NitroCriterion {
    
    public enum Expression  { EQ, NE, LIKE, GT, LT, LE, GE };
    
    private final String      propertyName;
    /**
     * Any object, null included; no conversion happens here.
     */
    private final Object      value;  
    private final Expression  expression;
    
    protected  NitroSimpleExpression(String propertyName, Object value, Expression expression) {
        this.propertyName = propertyName;
        this.value = value;
        this.expression = expression;
    }
    
    public String getPropertyName() {
        return propertyName;
    }   
    
    public Object getValue() {
        return value;
    }  
    
    public Expression getExpression()
    {
        return expression;
    }

}
