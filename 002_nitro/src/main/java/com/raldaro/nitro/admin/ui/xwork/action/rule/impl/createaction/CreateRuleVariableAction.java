/*
 * Handles the variable tab of rule creation, chosen by method name: it adds a rule-level
 * expression or deletes the selected ones on the rule held in state. When the rule reports a
 * failure, the state gets an error flag and a localized message, and both handlers return the
 * variable subtab outcome.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction;

import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateRuleVariableState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.CreateCompleteRuleAction;

public class CreateRuleVariableAction {
    /**
     * Any method name other than the two handled ones throws a plain Exception.
     */
    public static String execute(final CreateCompleteRuleAction parent, final CreateRuleVariableState state,
            final String methodName) throws Exception {
        if (methodName.equals("addExpression")) {
            return addExpression(parent, state);
        }
        if (methodName.equals("deleteExpressions")) {
            return deleteExpressions(parent, state);
        } else {
            throw new Exception("Can not find specified method");
        }
    }

    private static String addExpression(final CreateCompleteRuleAction parent, CreateRuleVariableState state) {
        if (!state.getRule().addRuleLevelExpression()) {
            state.setIsError(true);
            state.setErrorMsg(parent.getBundle().getString("rule_expr_not_created"));
        }
        // The outcome is looked up by the VARIABLE ordinal, so the order of OUTCOME_CREATE must
        // follow the order of CREATESUBTAB.
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.VARIABLE.ordinal());
    }

    private static String deleteExpressions(CreateCompleteRuleAction parent, CreateRuleVariableState state) {
        // The selected expressions are removed first, and then the rule-level expressions are
        // rebuilt. Only a failure of that update is reported.
        state.getRule().exprDelete();
        if (!state.getRule().updateRuleLevelExpressions()) {
            state.setIsError(true);
            state.setErrorMsg(parent.getBundle().getString("rule_expr_not_deleted"));
        }
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.VARIABLE.ordinal());
    }
}
