/*
 * Drives one step of the rule-creation wizard, chosen by method name: it either refreshes the
 * topology object list for the selected topology type or validates the rule definition before
 * moving on. goNext checks, in turn, the rule's name, type, trigger type, domain query, firing
 * interval, schedule and domain query test. Each failure sets a shared error flag and usually a
 * localized message, and a later failure replaces an earlier message. Only when every check passes
 * does it give the domain query to the parent action and open the next tab.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateRuleDefinitionState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.CreateCompleteRuleAction;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

public class CreateRuleDefinitionAction {

    /**
     * Routes the requested method name to its handler. Any other name throws a plain Exception,
     * and a null name throws NullPointerException at the first equals call.
     */
    public static String execute(final CreateCompleteRuleAction parent,
            final CreateRuleDefinitionState state, final CreateCompleteRuleState pState, final String methodName)
            throws Exception, QueryVerificationException {
        if (methodName.equals("setTopologyObjectList")) {
            return setTopologyObjectList(parent, state, pState);
        }
        if (methodName.equals("goNext")) {
            return goNext(parent, state);
        }
        throw new Exception("Can not find specified method");

    }

    private static String setTopologyObjectList(CreateCompleteRuleAction parent, CreateRuleDefinitionState state,
            CreateCompleteRuleState pState) throws QueryException {
        // Reloads the selectable topology objects from the parent action for the topology type
        // currently held in state.
        state.setTopologyObjectList(parent.getTopologyObjectList(state.getTopologyType()));

        // When the strike-through flag is set, the parent state's domain test result is reset with
        // an empty string and 1.
        if (state.getStrikeThrough()) {
            pState.setDomainTestResult("", 1);
        }
        return "success";
    }

    private static String goNext(CreateCompleteRuleAction parent, CreateRuleDefinitionState state)
            throws FinderException {
        RuleWrapper wrapper = state.getRule();
        boolean isError = false;
        // Only one branch of this chain can fire, so the first failing check decides the outcome.
        // A null or blank name fails at once with the "noname" message, and the duplicate lookup
        // uses the trimmed name.
        if (wrapper.getName() != null && !wrapper.getName().trim().equals("")) {
            if (parent.hasName(wrapper.getName().trim())) {
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.samename"));
            } else if (wrapper.getType() != RuleActionConstants.RULE_SIMPLE && wrapper.getType() != RuleActionConstants.RULE_SEVERITY_FAMILY) {
                isError = true;
                wrapper.setType(RuleActionConstants.RULE_SIMPLE);
            } else if (!wrapper.getTriggerType().equals("DATA_DRIVEN")
                    && !wrapper.getTriggerType().equals("TIME_DRIVEN")
                    && !wrapper.getTriggerType().equals("EVENT_DRIVEN")
                    && !wrapper.getTriggerType().equals("SCHEDULE_DRIVEN")) {
                // An unknown trigger type is reset to DATA_DRIVEN in the same way. A null trigger
                // type would throw here, and again at the TIME_DRIVEN check below.
                isError = true;
                wrapper.setTriggerType("DATA_DRIVEN");
            } else if ((wrapper.getType() == RuleActionConstants.RULE_SEVERITY_FAMILY || wrapper.getIsNoScope() == false)
                    && (wrapper.getDomainQuery() == null || wrapper.getDomainQuery().trim().equals(""))) {
                // A domain query is required for severity-family rules and for every rule that has
                // a scope.
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.domainquery"));
            }
        } else {
            isError = true;
            state.setErrorMsg(parent.getMessages().getString("validate.createrule.noname"));
        }

        // The interval checks run even when the name chain already failed. The hour must be
        // present and not negative, and minutes and seconds must lie in 0..59. For example, 0 h 5
        // m 60 s fails the second check.
        if (wrapper.getTriggerType().equals("TIME_DRIVEN")) {
            if (wrapper.getFiringInterval().getHour() == null || wrapper.getFiringInterval().getHour() < 0) {
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.firinginterval.hour"));
            }
            if (wrapper.getFiringInterval().getMinute() == null || wrapper.getFiringInterval().getMinute() < 0
                    || wrapper.getFiringInterval().getMinute() > 59) {
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.firinginterval.minute"));
            }
            if (wrapper.getFiringInterval().getSecond() == null || wrapper.getFiringInterval().getSecond() < 0
                    || wrapper.getFiringInterval().getSecond() > 59) {
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.firinginterval.second"));
            }
            // A getTime() of 0 is rejected even when every part is in range, for example 0 h 0 m 0
            // s.
            if (wrapper.getFiringInterval().getTime() == 0) {
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.firinginterval.zero"));
            }
        }
        if (wrapper.getTriggerType().equals("SCHEDULE_DRIVEN")) {
            // A schedule-driven rule needs both a non-blank schedule id and a non-blank schedule
            // name.
            if (wrapper.getTriggerScheduleId().trim().equals("")
                    || wrapper.getTriggerScheduleName().trim().equals("")) {
                isError = true;
                state.setErrorMsg(parent.getMessages().getString("validate.createrule.noscheduleId"));
            }
        }
        if (state.getRule().getIsNoScope() == false) {
            // Scoped rules also have their domain query tested through the parent helper, and a
            // true result counts as an error.
            if (parent.testDomainQueryHelper(state.getParent())) {
                isError = true;
            }
        }
        // On any error the step returns "success" with isError set, instead of moving to the next
        // tab.
        if (isError) {
            state.setIsError(true);
            return "success";
        }
        parent.setInstances(wrapper.getDomainQuery());

        parent.setNextLocation(parent.getNextLocation());
        // The outcome of opening the next tab becomes this action's result.
        return parent.openTab();
    }

}
