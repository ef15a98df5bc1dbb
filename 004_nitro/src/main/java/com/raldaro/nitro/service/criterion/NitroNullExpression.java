/*
 * Criterion that carries only a property name, with no value or operator.
 */
package com.raldaro.nitro.service.criterion;

public class NitroNullExpression   
    implements NitroCriterion
{
    private final String propertyName;
    
    public NitroNullExpression(String propertyName) 
    {
        this.propertyName = propertyName;
    }
    
    public String getPropertyName()
    {
        return propertyName;
    }

}
