/*
 * Declares, for each of six severity levels, a set of scoped variables and a set for use in
 * messages, the same pair that RuleExpressionInterface declares for a single rule expression.
 */
package com.raldaro.nitro.admin.ui.state.rule;

import java.util.Set;

/**
 * Interface for any state which has severity expressions.
 */
public interface SeverityExpressionInterface {

    Set<String> getFireScopedVariables();

    Set<String> getFireScopedVariablesForMessage();

    Set<String> getUndefinedScopedVariables();

    Set<String> getUndefinedScopedVariablesForMessage();

    Set<String> getNormalScopedVariables();

    Set<String> getNormalScopedVariablesForMessage();

    Set<String> getWarningScopedVariables();

    Set<String> getWarningScopedVariablesForMessage();

    Set<String> getCriticalScopedVariables();

    Set<String> getCriticalScopedVariablesForMessage();

    Set<String> getFatalScopedVariables();

    Set<String> getFatalScopedVariablesForMessage();
}
