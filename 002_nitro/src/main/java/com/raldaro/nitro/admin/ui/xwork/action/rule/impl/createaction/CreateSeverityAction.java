/*
 * Handles the severity tab of rule creation, chosen by method name: it manages severity
 * expressions, manages actions (add, edit parameters, delete, return to the list), copies
 * variables and actions between severities, and saves a severity level after testing its
 * condition. Most handlers work on the state's testing wrapper. Its tab state holder switches
 * between the action list and editing the action whose temporary id is stored there. Problems are
 * reported through the state's error flag. Handlers return the severity subtab outcome, except
 * that editActionParameter returns "failure" when it cannot open the action.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionMappingWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateSeverityState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.ConditionTester;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.CreateCompleteRuleAction;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;

import java.util.Locale;

public class CreateSeverityAction {
    /**
     * Used only to log, at debug level, exceptions that are caught and turned into an error flag.
     */
    private static final LogCategory CAT = LogCategory.getInstance(CreateSeverityAction.class);

    /**
     * Marker that checkCondition returns when the condition was stored; saveSeverity compares
     * against it.
     */
    private static String goNext = "goNext";

    /**
     * Dispatches on the method name. An unknown name throws an Exception that includes the name.
     */
    public static String execute(final CreateCompleteRuleAction parent, final CreateSeverityState state,
            final String methodName) throws Exception {
        if (methodName.equals("addExpression")) {
            return addExpression(state);
        }
        if (methodName.equals("deleteExpressions")) {
            return deleteExpressions(state);
        }
        if (methodName.equals("addAction")) {
            return addAction(state, parent.getActionService());
        }
        if (methodName.equals("goToActionList")) {
            return goToActionList(state);
        }
        if (methodName.equals("editActionParameter")) {
            return editActionParameter(state, parent.getActionService(), parent.getActionId());
        }
        if (methodName.equals("deleteAction")) {
            return deleteAction(state);
        }
        if (methodName.equals("updateActionParam")) {
            return updateActionParam(state);
        }
        if (methodName.equals("saveSeverity")) {
            return saveSeverity(parent, state, parent.getRuleService(), parent.getLocale());
        }
        if (methodName.equals("copyVariablesAndActions")) {
            return copyVariablesAndActions(state);
        } else {
            throw new Exception("Can not find specified method called " + methodName);
        }
    }

    /**
     * Copies into the severity chosen by the state, pushes all its expressions into state for that
     * level, and returns its tab to the action list. Any exception is logged and only sets
     * isError.
     */
    private static String copyVariablesAndActions(CreateSeverityState state) {
        try {
            SeverityRuleHelper wp = state.copyVariablesAndActions();
            state.updateAllSeverityExpressions(wp.getSeverityLevel(), wp.getAllExpressionsList());
            wp.getTabStateHolder().setIsActionList(true);
            wp.getTabStateHolder().setActionId("");
        } catch (Exception e) {
            CAT.debug("Exception trying to copy severity variables", e);
            state.setIsError(true);
        } finally {
            // Runs whether or not the copy succeeded, so the parent's copy source and target are
            // always reset.
            state.getParent().resetCopySrcTargetSeverity();
        }
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String updateActionParam(CreateSeverityState state) {

        // Parameter and description are applied only when the edited content is valid; otherwise
        // the state just gets an error flag.
        if (state.isValidContent()) {
            state.updateParameter();
            state.updateDescription();
        } else {
            state.setIsError(true);
        }
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String deleteAction(CreateSeverityState state) {
        SeverityWrapper wp = state.getTestingWrapper();
        // When the delete succeeds, the wrapper is marked as having unsaved changes and any
        // earlier error is cleared. A false result sets the error flag.
        if (wp.deleteAction()) {
            wp.setHasUnsavedChanges(true);
            state.setIsError(false);
        } else {
            state.setIsError(true);
        }

        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String editActionParameter(CreateSeverityState state, ActionService actionService, String actionId) {

        SeverityWrapper wp = state.getTestingWrapper();

        ActionMappingWrapper aMapping = null;
        int aType = -1;
        // Fire action handlers are searched first (type 2), then exit action handlers (type 1).
        // The first mapping whose temporary id equals actionId wins, and mappings without a
        // temporary id are skipped.
        for (ActionMappingWrapper mp : wp.getActionHelper().getFireActionHandlerWrappers()) {
            if (mp.getTmpId() != null && mp.getTmpId().equals(actionId)) {
                aMapping = mp;
                aType = 2;
                break;
            }
        }
        if (aMapping == null) {
            for (ActionMappingWrapper mp : wp.getActionHelper().getExitActionHandlerWrappers()) {
                if (mp.getTmpId() != null && mp.getTmpId().equals(actionId)) {
                    aMapping = mp;
                    aType = 1;
                    break;
                }
            }
        }
        if (aMapping != null) {
            try {
                // Parameter metadata is fetched by action name. Only when that succeeds does the
                // tab switch from the list to editing this action.
                state.setActionParameterHelper(actionService.getActionParametersMetadata(aMapping.getActionName()),
                        aMapping, aType);
                wp.getTabStateHolder().setIsActionList(false);
                wp.getTabStateHolder().setActionId(actionId);
                return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
            } catch (Exception e) {
                CAT.debug("Exception trying to get parameter metadata", e);
            }
        }

        // Reached when no mapping has the id or when the metadata lookup threw.
        return "failure";
    }

    private static String goToActionList(CreateSeverityState state) {
        state.updateDescription(); // update action parameter description
        SeverityWrapper wp = state.getTestingWrapper();
        wp.getTabStateHolder().setIsActionList(true);
        // The tab goes back to the action list with no action selected.
        wp.getTabStateHolder().setActionId("");
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String addAction(CreateSeverityState state, ActionService actionService) {

        SeverityWrapper wp = state.getTestingWrapper();
        // The wrapper picks from the available actions; a null mapping means nothing was added and
        // counts as an error.
        ActionMappingWrapper cWrapper = wp.addAction(actionService.getAvaiableActions());
        if (cWrapper != null) {
            wp.setHasUnsavedChanges(true);
            state.setIsError(false);
            try {
                // The new action opens straight in parameter editing under its temporary id. If
                // the metadata lookup fails, the action stays added but the error flag is set.
                state.setActionParameterHelper(actionService.getActionParametersMetadata(cWrapper.getActionName()),
                        cWrapper, cWrapper.getActionType());
                wp.getTabStateHolder().setIsActionList(false);
                wp.getTabStateHolder().setActionId(cWrapper.getTmpId());
            } catch (Exception e) {
                CAT.debug("Exception trying to add action parameter", e);
                state.setIsError(true);
            }
        } else {
            state.setIsError(true);
        }
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String deleteExpressions(CreateSeverityState state) {
        // The testing wrapper must be a SeverityRuleHelper here, or the cast throws
        // ClassCastException.
        SeverityRuleHelper wp = (SeverityRuleHelper) state.getTestingWrapper();
        wp.deleteSelected();
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String addExpression(CreateSeverityState state) {
        SeverityRuleHelper wp = (SeverityRuleHelper) state.getTestingWrapper();
        // The new expression is built against the underlying rule. Afterwards the state's copy of
        // that level's expressions is refreshed.
        wp.addNew(state.getRule().getRule());
        state.updateAllSeverityExpressions(wp.getSeverityLevel(), wp.getAllExpressionsList());
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String saveSeverity(CreateCompleteRuleAction parent, CreateSeverityState state,
            RuleService ruleService, Locale locale) {
        SeverityWrapper wp = state.getTestingWrapper();
        // The condition is checked only for levels above 0. If it is not stored, the method
        // returns early and skips the description and expression updates below. A level of 0 goes
        // straight to those updates.
        if (wp.getSeverityLevel() > 0) {
            String nString = checkCondition(state.getParent(), state.getTestingWrapper(), ruleService, locale);
            if (!nString.equals(goNext)) {
                return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
            }
        }
        // Only the normal severity level updates the rule's alarm message.
        if (wp.getSeverityLevel() == Severity.SEVERITY_NORMAL) {
            state.getRule().updateAlarmMessage(wp.getSeverityLevel());
        }
        state.updateDescription();
        // This no-argument method refreshes expressions from state as a whole, unlike the
        // per-level updateAllSeverityExpressions used elsewhere.
        state.updateAllSeveirtyExpressions();
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SEVERITY.ordinal());
    }

    private static String checkCondition(CreateCompleteRuleState state, SeverityWrapper wp, RuleService ruleService,
            Locale locale) {
        // Defaults to 1, so a severity that does not use its condition counts as passing and goes
        // straight to updateCondition.
        int testStatus = 1;

        if (wp.getUseThisCondition()) {
            // The condition is tested against the rule's domain query, with the flag argument
            // passed as false.
            testStatus = ConditionTester.testCondition(wp, wp.getCondition(), state.getRule().getDomainQuery(),
                    ruleService,
                    false, locale).getResult();
        }
        // Test results 1 and 2 are both accepted. Any other result marks the parent state as
        // failed and not saved, without touching the rule.
        if (testStatus == 1 || testStatus == 2) {
            // Even after a passing test, storing the condition for this level can fail, and that
            // is reported in the same way as a failed test.
            if (state.getRule().updateCondition(wp.getSeverityLevel())) {
                return goNext;
            } else {
                state.setIsError(true);
                state.setIsSaved(false);
                return "success";
            }
        } else {
            state.setIsError(true);
            state.setIsSaved(false);
            return "success";
        }
    }
}
