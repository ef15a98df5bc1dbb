/*
 * A rule-level expression editor state that wraps a rule and reports itself as a rule-level
 * expression view. It supplies two sets of variable names. Expressions can see the rule's
 * predefined variables. Messages can see those plus the name of each expression already defined on
 * the rule.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleExpressionInterface;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;
import com.raldaro.nitro.service.sl.interfaces.rule.Expression;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Set;

public class EditRuleLevelExpressionState extends RuleState implements RuleExpressionInterface {
    public EditRuleLevelExpressionState(RuleWrapper rule) {
        super();
        setRule(rule);
    }

    /**
     * Returns true once the rule holds at least one expression; a size below 1 means none.
     */
    public boolean getHasExpression(){
        ArrayList model=getRule().getAllExpressionsInRule();
        if (model.size()< 1) return false;
        else return true;
    }

    @Override
    public boolean getIsRuleLevelExpression() {
        return true;
    }

    public Set<String> getScopedVariables(){
        Set<String> rtnSet= CollectionFactory.getSet();
        rtnSet.addAll(getRule().getRule().getPreDefinedVariableNames());
        return rtnSet;
    }

    public Set<String> getScopedVariablesForMessage(){
        // Starts from the predefined names and adds each expression name. Because the result is a
        // Set, an expression named like a predefined variable appears only once.
        Set<String> rtnSet=getScopedVariables();
        for(Expression exp:getRule().getRule().getExpressions()){
            rtnSet.add(exp.getName());
        }
        return rtnSet;
    }
}
