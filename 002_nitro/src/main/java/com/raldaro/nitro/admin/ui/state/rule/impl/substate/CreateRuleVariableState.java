/*
 * The variables sub-tab of rule creation. It marks itself as a rule-level expression view and
 * always reports complete, so it never blocks rule creation.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl.substate;

import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;

import java.util.ArrayList;

public class CreateRuleVariableState extends CreateRuleSubstate {
    public CreateRuleVariableState(CreateCompleteRuleState parent) {
        super(parent);
    }
    
    @Override
    public boolean getIsRuleLevelExpression() {
        return true;
    }

    public boolean getHasExpression(){
        // True once the rule holds at least one expression.
        ArrayList model=getRule().getAllExpressionsInRule();
        if (model.size()< 1) return false;
        else return true;
    }
    
    @Override
    public RuleActionConstants.CREATESUBTAB getType() {
        return RuleActionConstants.CREATESUBTAB.VARIABLE;
    }

    @Override
    public boolean getIsComplete() {
        return true;
    }
}
