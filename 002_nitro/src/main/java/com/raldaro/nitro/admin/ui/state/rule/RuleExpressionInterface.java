package com.raldaro.nitro.admin.ui.state.rule;

import java.util.Set;

/**
 * All substates that have to deal with the variable wheel etc.
 *
 */
public interface RuleExpressionInterface {

    /**
     * @return   The scoped variables of the rule expression
     */
    Set<String> getScopedVariables();

    /**
     * @return   The scoped variables for use in messages
     */
    Set<String> getScopedVariablesForMessage();

    
}
