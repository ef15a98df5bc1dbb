/*
 * Base for service-layer variables: it wraps a RuleVariable and passes name and text reads and
 * writes straight through to it. getEntityObject hands back that same entity so callers can unwrap
 * it.
 */
package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.expression.RuleVariable;
import com.raldaro.nitro.service.sl.interfaces.rule.Variable;

public abstract class VariableBean implements Variable
{

    protected RuleVariable mRuleVariable;

    public VariableBean(RuleVariable variable)
    {
        mRuleVariable = variable;
    }

    public Object getEntityObject()
    {
        return mRuleVariable;
    }

    public String getName()
    {
        return mRuleVariable.getName();
    }

    public void setName(String name)
    {
        mRuleVariable.setName(name);
    }

    public String getText()
    {
        return mRuleVariable.getText();
    }

    public void setText(String text)
    {
        mRuleVariable.setText(text);
    }
}
