/*
 * Wraps a rule-engine VariableReference for the service layer and delegates every accessor to it.
 * The reference keeps its own name apart from the name of the variable it points at.
 * getEntityObject returns the wrapped entity so callers can unwrap it.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.sl.interfaces.rule.VariableReference;

public class VariableReferenceBean implements VariableReference
{

    private com.raldaro.nitro.service.rule.expression.VariableReference mVarReference;

    public VariableReferenceBean(com.raldaro.nitro.service.rule.expression.VariableReference varReference)
    {
        mVarReference = varReference;
    }

    public Object getEntityObject()
    {
        return mVarReference;
    }

    public String getName()
    {
        return mVarReference.getName();
    }

    public void setName(String name)
    {
        mVarReference.setName(name);
    }

    public String getVariableName()
    {
        return mVarReference.getVariableName();
    }

    public void setVariableName(String name)
    {
        mVarReference.setVariableName(name);
    }

}
