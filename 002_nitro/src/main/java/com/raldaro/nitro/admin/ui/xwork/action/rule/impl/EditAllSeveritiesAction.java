/*
 * Handlers for a dialog that edits all severity levels of one rule. execute loads the rule and
 * builds an EditAllSeveritiesState from registry variable info, the instances found by the rule's
 * scoping query and the available scripts, then stores it under "#{dialog.data}". Every handler
 * except the actionId accessors reads that state back, returns "failure" when it is absent or the
 * rule is not readable, and then works on the state's testing wrapper, the severity currently
 * being edited. The save handlers run checkCondition for the severities concerned, build and
 * validate the updated rule, save it, and reload it through initRule so the state holds the stored
 * version. The returned strings select the next view.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.rule.SeverityWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.ActionMappingWrapper;
import com.raldaro.nitro.admin.ui.data.rule.impl.SeverityRuleHelper;
import com.raldaro.nitro.admin.ui.state.rule.impl.EditAllSeveritiesState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.rule.AbstractEditRuleAction;
import com.raldaro.nitro.admin.ui.xwork.action.rule.ConditionTester;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.action.ActionService;
import com.raldaro.nitro.service.sl.interfaces.action.ParameterMetadata;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleValidationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Besides the inherited rule access, the only per-request input is actionId, which
 * editActionParameter matches against the temporary ids of the action mappings.
 */
@SuppressWarnings("serial")
public class EditAllSeveritiesAction extends AbstractEditRuleAction {

    private static final LogCategory CAT = LogCategory.getInstance(EditAllSeveritiesAction.class);

    /**
     * Sentinel that checkCondition returns when a condition is accepted and applied; callers
     * compare its result to this value with equals, and any other result is passed back as the
     * outcome.
     */
    private String goNext = "goNext";
    /**
     * Temporary id of the action mapping to edit; it is compared against getTmpId of the fire and
     * exit wrappers, and a null value matches none of them.
     */
    private String actionId;

    /**
     * Prepares the dialog, returning "domainquery", "success", "invalid" or "failure", and
     * measures the time of each step. Each timed step restarts executeStart, so each debug line
     * shows only that step's time, while executeStartOriginal keeps the start for the total.
     */
    @Override
    @FindbugsSuppressWarnings(value = "DLS_DEAD_LOCAL_STORE")
    public String execute() {
        try {
            long executeStart = System.currentTimeMillis(); // doing performance measurements
            long executeStartOriginal = executeStart; // doing performance measurements
            long timeCheck;
            // Must run first: every later step reads getRule(), which initRule fills for getId().
            initRule();

            // Leaves before any services or state are stored, so no dialog state is created for
            // this request.
            if (shouldBounceBackToDomainQueryEdit(getRule())) {
                return "domainquery";
            }

            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): initRule for " + getId() + " took " + timeCheck);
            executeStart = System.currentTimeMillis(); // doing performance measurements

            // A service is stored only when its slot is empty or holds an object of another type.
            // For example, a slot holding a String is overwritten, while one already holding a
            // RuleService is reused as it is.
            Object value = getValue("ruleservice");
            if (value == null || (!(value instanceof RuleService))) {
                setValue("ruleservice", getRuleService());
            }
            value = getValue("actionservice");
            if (value == null || (!(value instanceof ActionService))) {
                setValue("actionservice", getActionService());
            }
            value = getValue("topologyservice");
            if (value == null || (!(value instanceof TopologyServiceInterface))) {
                setValue("topologyservice", getTopologyService());
            }
            value = getValue("queryservice");
            if (value == null || (!(value instanceof IQueryService))) {
                setValue("queryservice", getQueryService());
            }
            value = getValue("scriptservice");
            if (value == null || (!(value instanceof Scripting))) {
                setValue("scriptservice", getScriptingService());
            }

            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): setting various services in the session for " + getId() + " took " + timeCheck);
            executeStart = System.currentTimeMillis(); // doing performance measurements

            // Handed unchanged to the state constructor below.
            Collection<RegistryVariableInfo<?>> mInfo = getRegistryService().getAllRegistryVariableInfo();

            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): getting registry variable infos for " + getId() + " took " + timeCheck);
            executeStart = System.currentTimeMillis(); // doing performance measurements

            getTopologyTypeOrObject(getRule().getDomainQuery());

            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): getting topology type of scoping query for " + getId() + " took " + timeCheck);
            executeStart = System.currentTimeMillis(); // doing performance measurements

            // Maps the displayable name of each scoping-query instance to its unique id. Two
            // objects with the same display name keep only the id of the one iterated last. A null
            // or blank original query leaves the map empty.
            HashMap<String, String> instancesForQuery = new HashMap<String, String>(4);
            // A whitespace-only query counts as blank because of trim, so no statement is created
            // or run for it.
            if ((getRule().getDomainQueryOriginal() != null) && (!getRule().getDomainQueryOriginal().trim().equals(""))) {
                IQueryStatement stmt = getQueryService().createStatement(getRule().getDomainQueryOriginal());
                // The result is read through getTopologyObjects, which is why topology objects are
                // requested on the statement before it is executed.
                stmt.setQueryTopologyObjects(true);
                IQueryResult result = getQueryService().executeStatement(stmt);
                String display = null;
                Collection<TopologyObject> listOfObj = result.getTopologyObjects();
                for (TopologyObject obj : listOfObj) {
                    display = getTopologyService().getDisplayableName(obj, false);
                    instancesForQuery.put(display, obj.getUniqueId());
                }
            }
            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): getting instances of the scoping topollogy for " + getId() + " took " + timeCheck);
            executeStart = System.currentTimeMillis(); // doing performance measurements

            EditAllSeveritiesState state = new EditAllSeveritiesState(getRule(), mInfo, instancesForQuery, getCurrentlyAvailableScripts(), getLocale());
            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): creating EditAllSeveritiesState for " + getId() + " took " + timeCheck);
            executeStart = System.currentTimeMillis(); // doing performance measurements

            // Starts the new dialog with no error, not saved and no message; the handlers below
            // reset these same flags on each call.
            state.setId(getId());
            state.setFrom(getFrom());
            state.setIsError(false);
            state.setIsSaved(false);
            state.clearErrorMsg();

            // Every other handler reads this key, so a value of another type there produces the
            // ClassCastException they turn into SessionSharingException.
            setValue("#{dialog.data}", state);

            timeCheck = System.currentTimeMillis() - executeStart; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): call setters for EditAllSeveritiesState for " + getId() + " took " + timeCheck);
            timeCheck = System.currentTimeMillis() - executeStartOriginal; // doing performance measurements
            CAT.debug("INITRULE_TIME_MEASUREMENT(in execute): total exec time of EditAllSeveritiesState for " + getId() + " took " + timeCheck);

            return "success";
        } catch (RuleValidationException re) {
            // A rule that fails validation gives "invalid". Its id goes into "Error_Id", and
            // "From" keeps the caller's origin, or "GetRule" when that origin is null or blank.
            CAT.log("invalidRule", new Object[] { getId(), String.valueOf(re) }, re);
            setValue("Error_Id", getId());
            if ((getFrom() == null) || (getFrom().trim().equals(""))) {
                setValue("From", "GetRule");
            } else {
                setValue("From", getFrom());
            }
            return "invalid";
        } catch (Exception e) {
            // Any other exception, including one from initRule or the query, gives "failure"
            // without storing a state.
            CAT.log("errorExecute", String.valueOf(e), e);
            return "failure";
        }
    }

    /**
     * Applies the edited action parameter to the testing wrapper, but only when isValidContent
     * accepts it; otherwise the error flag is set with the "save_error" text. The outcome is
     * "success" either way, so the page shows the message itself.
     */
    public String updateActionParam() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.errorUnexpected("Session sharing suspected. More than one browser in a single session not supported by admin UI.", ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }

        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        if (state.isValidContent()) {
            state.updateParameter();
            state.updateDescription();
        } else {
            state.setIsError(true);
            // getBundle without a locale uses the default locale, unlike saveAllSeverities, which
            // passes getLocale().
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error"));
        }

        return "success";
    }

    /**
     * Runs ConditionTester on the testing wrapper's own condition against the rule's domain query.
     * Its return value is ignored here, and the outcome is "success" whatever the test finds.
     */
    public String testCondition() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        SeverityWrapper wp = state.getTestingWrapper();

        ConditionTester.testCondition(wp, wp.getCondition(), state.getRule().getDomainQuery(), getRuleService(), getLocale());
        return "success";
    }

    /**
     * Removes the selected expressions from the testing wrapper. A failure becomes an alert with
     * the exception text instead of an error flag, and the outcome stays "success".
     */
    public String deleteExpressions() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        // The testing wrapper is cast to SeverityRuleHelper, so a wrapper of another type throws
        // ClassCastException here, outside the try.
        SeverityRuleHelper wp = (SeverityRuleHelper) state.getTestingWrapper();

        try {
            wp.deleteSelected();
            // Reached only when deleteSelected returns normally, so a failed delete does not mark
            // the wrapper as changed.
            wp.setHasUnsavedChanges(true);
        } catch (Exception e) {
            CAT.debug("addExpression got an exception: " + e, e);
            state.setAlertMsg(RuleActionConstants.ALERT_FOR_SEVERITY_EXPRESSION_DELETE_ERROR);
            state.setAlertMsgContent(String.valueOf(e));
        }

        return "success";

    }

    /**
     * Copies variables and actions between severities as chosen in the state. It then pushes the
     * returned helper's expression list to every severity through updateAllSeverityExpressions and
     * returns that helper's tab to the action list.
     */
    public String copyVariablesAndActions() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }

        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        // update all the copies on the other severity pages
        try {
            SeverityRuleHelper wp = state.copyVariablesAndActions();
            state.updateAllSeverityExpressions(wp.getSeverityLevel(), wp.getAllExpressionsList());
            wp.getTabStateHolder().setIsActionList(true);
            wp.getTabStateHolder().setActionId("");
        } catch (Exception e) {
            CAT.debug("Exception trying to copy severity variables", e);
            state.setIsError(true);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("copy_variables_actions_error"));
            // The finally block still runs after this return, so the copy source and target are
            // reset on both paths.
            return "success";
        } finally {
            state.resetCopySrcTargetSeverity();
        }
        return "success";
    }

    /**
     * Adds a new expression to the testing wrapper using the underlying rule, then copies that
     * wrapper's full expression list to the other severities. Any exception becomes an alert and
     * leaves the expressions of the other severities as they were.
     */
    public String addExpression() {
        EditAllSeveritiesState state = null;
        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        SeverityRuleHelper wp = (SeverityRuleHelper) state.getTestingWrapper();

        try {
            wp.addNew(state.getRule().getRule());
            wp.setHasUnsavedChanges(true);
            state.updateAllSeverityExpressions(wp.getSeverityLevel(), wp.getAllExpressionsList());
        } catch (Exception e) {
            CAT.debug("addExpression got an exception: " + e, e);
            state.setAlertMsg(RuleActionConstants.ALERT_FOR_SEVERITY_EXPRESSION_ADD_ERROR);
            state.setAlertMsgContent(String.valueOf(e));
        }
        return "success";

    }

    /**
     * Validates and saves every severity at once and needs both read and write rights. Conditions
     * are checked in a fixed order, and the first rejected one stops the save. The severities
     * checked before it keep the conditions that checkCondition has already applied to the state.
     */
    public String saveAllSeverities() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead() || !state.getRule().getCanWrite()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        String checkResult;

        // Uses the request locale for the condition messages only; the save messages below use the
        // default locale.
        ResourceBundle errorBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages", getLocale());

        // recompute all the conditions
        if (state.getRule().getType() == RuleActionConstants.RULE_SEVERITY_FAMILY) {
            // test the Critical condition
            state.setTestingSeverity(Severity.SEVERITY_CRITICAL);
            checkResult = checkCondition(state);
            // checkCondition returns "success" when it rejects, so the dialog is shown again with
            // the severity-specific message and the error flag set by checkCondition.
            if (!(checkResult.equals(goNext))) {
                state.setErrorMsg(errorBundle.getString("condition_error_critical"));
                return checkResult;
            }
            state.updateDescription();

            // test the Fatal condition
            state.setTestingSeverity(Severity.SEVERITY_FATAL);
            checkResult = checkCondition(state);
            if (!(checkResult.equals(goNext))) {
                state.setErrorMsg(errorBundle.getString("condition_error_fatal"));
                return checkResult;
            }
            state.updateDescription();

            // test the Warning condition
            state.setTestingSeverity(Severity.SEVERITY_WARNING);
            checkResult = checkCondition(state);
            if (!(checkResult.equals(goNext))) {
                state.setErrorMsg(errorBundle.getString("condition_error_warning"));
                return checkResult;
            }
            // The Normal alarm message is refreshed right after Warning passes; Normal has no
            // condition of its own to test.
            state.getRule().updateAlarmMessage(Severity.SEVERITY_NORMAL);
            state.updateDescription();

            // no condition is tested for the Normal severity
            state.setTestingSeverity(Severity.SEVERITY_NORMAL);
            state.updateDescription();

        } else {
            // test the Fire condition only
            state.setTestingSeverity(Severity.SEVERITY_FIRE);
            checkResult = checkCondition(state);
            if (!(checkResult.equals(goNext))) {
                state.setErrorMsg(errorBundle.getString("condition_error_fire"));
                return checkResult;
            }
            state.updateDescription();

        }

        // Finishes on the undefined level: its description and condition are updated, and the
        // boolean from updateCondition is not checked here.
        state.setTestingSeverity(Severity.SEVERITY_UNDEFINED);
        state.updateDescription();
        state.getRule().updateCondition(Severity.SEVERITY_UNDEFINED);

        // save the rule
        try {
            Rule updatedRule = state.getRule().getUpdatedRule();
            boolean isValid = updatedRule.validate();
            if (isValid) {
                // After a successful save the cached row is dropped and the rule is reloaded by
                // id, so the state shows the stored rule rather than the edited copy.
                getRuleService().saveRule(updatedRule);

                invalidateRowCache(state.getRule().getId());

                setId(state.getRule().getId());
                initRule();

                state.setRule(getRule());
                state.setIsError(false);
                state.setIsSaved(true);
                return "success";
            }
            // A rule that fails validate is not saved. The edited state stays as it is with the
            // "save_error" message, and the outcome is "success".
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error"));
            return "success";
        } catch (Exception e) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error") + String.valueOf(e));
            CAT.debug("EditAllSeverities.saveAllSeverities  threw an exception: " + e, e);
            try {
                setId(state.getRule().getId());
                initRule();
                state.setRule(getRule());
            } catch (Exception e2) {
                state.setErrorMsg(String.valueOf(e2));
                CAT.debug("EditAllSeverities.saveAllSeverities could not even retrieve the rule " + e2, e2);
            }
            return "success";
        }
    }

    /**
     * Validates and saves only the severity of the testing wrapper, passing its level to
     * getUpdatedRule, and needs both read and write rights.
     */
    public String saveSeverity() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead() || !state.getRule().getCanWrite()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        SeverityWrapper wp = state.getTestingWrapper();

        // Levels of zero or less skip the condition check entirely.
        if (wp.getSeverityLevel() > 0) {
            String checkResult = checkCondition(state);
            // The flags were cleared above, so an error here can only come from checkCondition.
            // The message is set before the goNext comparison so the rejected case returns with
            // it.
            if (state.getIsError()) {
                state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error_condition"));
            }

            if (!(checkResult.equals(goNext))) {
                return checkResult;
            }
        }

        // The alarm message is refreshed only for Normal, and the condition is refreshed only for
        // the undefined level. For other levels checkCondition has already updated the condition.
        if (wp.getSeverityLevel() == Severity.SEVERITY_NORMAL) {
            state.getRule().updateAlarmMessage(wp.getSeverityLevel());
        }
        if (wp.getSeverityLevel() == Severity.SEVERITY_UNDEFINED) {
            state.getRule().updateCondition(wp.getSeverityLevel());
        }
        state.updateDescription();
        try {
            Rule updatedRule = state.getRule().getUpdatedRule(wp.getSeverityLevel());
            boolean isValid = updatedRule.validate();
            if (isValid) {
                getRuleService().saveRule(updatedRule);

                invalidateRowCache(state.getRule().getId());

                setId(state.getRule().getId());
                initRule();
                state.setRule(getRule());
                state.setIsError(false);
                state.setIsSaved(true);
                return "success";
            }
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error"));
            return "success";
        } catch (Exception e) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error") + String.valueOf(e));
            CAT.debug("EditAllSeverities.saveSeverity  threw an exception: " + e, e);
            try {
                setId(state.getRule().getId());
                initRule();
                state.setRule(getRule());
            } catch (Exception e2) {
                state.setErrorMsg(String.valueOf(e2));
                CAT.debug("EditAllSeverities.saveSeverity could not even retrieve the rule " + e2, e2);
            }
            return "success";
        }
    }

    /**
     * Returns goNext when the testing wrapper's condition is accepted and the rule's
     * updateCondition for its level succeeds. Otherwise it sets the error flag, clears the saved
     * flag and returns "success"; it sets no message.
     */
    private String checkCondition(EditAllSeveritiesState state) {
        SeverityWrapper wp = state.getTestingWrapper();

        // Starting at 1 makes a wrapper whose getUseThisCondition is false count as accepted
        // without running the tester. That case goes straight to updateCondition, and it yields
        // goNext when updateCondition returns true.
        int testStatus = 1;
        if (wp.getUseThisCondition()) {
            // Uses the overload with the extra false argument, unlike testCondition, which uses
            // the shorter one.
            testStatus = ConditionTester.testCondition(wp, wp.getCondition(), state.getRule().getDomainQuery(), getRuleService(), false, getLocale()).getResult();
        }

        // results 1 and 2 are accepted
        if ((testStatus == 1) || (testStatus == 2)) {
            // Test results 1 and 2 still fail when updateCondition returns false.
            if (state.getRule().updateCondition(wp.getSeverityLevel())) {
                return goNext;
            }
            state.setIsError(true);
            state.setIsSaved(false);
            return "success";
        }
        state.setIsError(true);
        state.setIsSaved(false);
        return "success";
    }

    /**
     * Opens the parameter editor for the action whose temporary id equals actionId. Fire actions
     * are searched first and get type 2, then exit actions with type 1, and the first match wins.
     * With no match the outcome is "failure".
     */
    public String editActionParameter() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }

        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        SeverityWrapper wp = state.getTestingWrapper();

        int aType = -1;
        ActionMappingWrapper aMapping = null;
        for (ActionMappingWrapper mp : wp.getActionHelper().getFireActionHandlerWrappers()) {
            if ((mp.getTmpId() != null) && (mp.getTmpId().equals(actionId))) {
                aMapping = mp;
                aType = 2;
                break;
            }
        }

        if (aMapping == null) {
            for (ActionMappingWrapper mp : wp.getActionHelper().getExitActionHandlerWrappers()) {
                if ((mp.getTmpId() != null) && (mp.getTmpId().equals(actionId))) {
                    aMapping = mp;
                    aType = 1;
                    break;
                }
            }
        }

        if (aMapping == null) {
            return "failure";
        }

        Set<ParameterMetadata> actionParameterMetadata = null;

        try {
            // When the metadata cannot be fetched, the tab is left unchanged. The exception
            // message is appended to the "edit_param_error" text, and a null message appears as
            // the text "null".
            actionParameterMetadata = getActionService().getActionParametersMetadata(aMapping.getActionName());
        } catch (Exception e) {
            CAT.debug("Exception trying to get actionParameterMetadata", e);
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("edit_param_error") + String.valueOf(e.getMessage()));
            return "success";
        }

        // all is well, initialize the parameter helper

        state.setActionParameterHelper(actionParameterMetadata, aMapping, aType);
        // Switches the wrapper's tab from the action list to the parameter view of this action and
        // marks the wrapper as changed before any parameter is edited.
        wp.getTabStateHolder().setIsActionList(false);
        wp.getTabStateHolder().setActionId(actionId);
        wp.setHasUnsavedChanges(true);
        return "success";
    }

    /**
     * Adds an action chosen from getAvailableActions to the testing wrapper and opens its
     * parameter editor at once. A null result from addAction gives the "save_error" message.
     */
    public String addAction() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }
        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        SeverityWrapper wp = state.getTestingWrapper();
        ActionMappingWrapper cWrapper = wp.addAction(getAvailableActions());
        if (cWrapper != null) {
            wp.setHasUnsavedChanges(true);
            state.setIsError(false);
            state.setIsSaved(false);
            try {
                state.setActionParameterHelper(getActionService().getActionParametersMetadata(cWrapper.getActionName()), cWrapper, cWrapper.getActionType());
                wp.getTabStateHolder().setIsActionList(false);
                wp.getTabStateHolder().setActionId(cWrapper.getTmpId());
                wp.setHasUnsavedChanges(true);
                return "success";
            } catch (Exception e) {
                CAT.debug("Exception trying to save", e);
                state.setIsError(true);
                state.setIsSaved(false);
                state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error") + String.valueOf(e));
                return "success";
            }
        }

        state.setIsError(true);
        state.setIsSaved(false);
        state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("save_error"));
        return "success";

    }

    /**
     * Deletes the current action through the testing wrapper. A false result leaves the wrapper's
     * changed flag as it was and shows the "delete_error" message.
     */
    public String deleteAction() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        state.setIsError(false);
        state.setIsSaved(false);
        state.clearErrorMsg();

        SeverityWrapper wp = state.getTestingWrapper();
        if (wp.deleteAction()) {
            wp.setHasUnsavedChanges(true);
            state.setIsError(false);
            state.setIsSaved(false);
            return "success";
        }
        state.setIsError(true);
        state.setIsSaved(false);
        state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("delete_error"));
        return "success";

    }

    /**
     * Returns the testing wrapper's tab to the action list after updating the description. The
     * flags are cleared only when updateDescription succeeds.
     */
    public String goToActionList() {
        EditAllSeveritiesState state = null;

        try {
            state = (EditAllSeveritiesState) getValue("#{dialog.data}");
        } catch (ClassCastException ce) {
            CAT.log("errorSessionSharing", String.valueOf(ce), ce);
            throw new SessionSharingException(ce);
        }

        if (state == null) {
            return "failure";
        }
        if (!state.getRule().getCanRead()) {
            return "failure";
        }

        try {
            state.updateDescription();
            state.setIsError(false);
            state.setIsSaved(false);
            state.clearErrorMsg();
        } catch (Exception e) {
            state.setIsError(true);
            state.setIsSaved(false);
            state.setErrorMsg(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.rule.RuleMessages").getString("edit_param_error") + String.valueOf(e));
            CAT.debug("EditAllSeverities.goToActionList  threw an exception: " + e, e);
        }

        SeverityWrapper wp = state.getTestingWrapper();
        wp.getTabStateHolder().setIsActionList(true);
        // The empty action id pairs with the list view, as in copyVariablesAndActions.
        wp.getTabStateHolder().setActionId("");
        return "success";

    }

    /**
     * Holds the value editActionParameter matches against the wrapper tmpIds; addAction and the
     * tab holders do not read this field.
     */
    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

}
