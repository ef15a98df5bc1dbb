/*
 * Handles the schedule tab of rule creation, chosen by method name: it adds or removes entries in
 * the rule's effective schedules and blackout schedules. After every change, setDisabled links the
 * two sets, so that each one's disabled map comes from the other's added map. Every handler
 * returns the schedule subtab outcome, and an unknown method name throws a plain Exception.
 */
package com.raldaro.nitro.admin.ui.xwork.action.rule.impl.createaction;

import com.raldaro.nitro.admin.ui.state.rule.impl.substate.CreateScheduleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.rule.impl.CreateCompleteRuleAction;

public class CreateScheduleAction {
    public static String execute(final CreateCompleteRuleAction parent, final CreateScheduleState state,
            final String methodName) throws Exception {
        if (methodName.equals("addBlackout")) {
            return addBlackout(state);
        }
        if (methodName.equals("removeBlackout")) {
            return removeBlackout(state);
        }
        if (methodName.equals("addEffective")) {
            return addEffective(state);
        }
        if (methodName.equals("removeEffective")) {
            return removeEffective(state);

        } else {
            throw new Exception("Can not find specified method");
        }
    }

    private static String removeEffective(CreateScheduleState state) {
        state.getRule().getEffectiveSchedules().removeAction();
        setDisabled(state);
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal());
    }

    private static String addEffective(CreateScheduleState state) {
        state.getRule().getEffectiveSchedules().addAction();
        setDisabled(state);
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal());
    }

    private static String removeBlackout(CreateScheduleState state) {
        state.getRule().getBlackoutSchedules().removeAction();
        setDisabled(state);
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal());
    }

    private static String addBlackout(CreateScheduleState state) {
        state.getRule().getBlackoutSchedules().addAction();
        setDisabled(state);
        return RuleActionConstants.OUTCOME_CREATE.get(RuleActionConstants.CREATESUBTAB.SCHEDULE.ordinal());
    }

    /**
     * Must run after every add or remove. The effective set's disabled map is taken from the
     * blackout set's added map, and the blackout set's disabled map from the effective set's added
     * map, so both sets reflect the latest additions on the other side.
     */
    private static void setDisabled(CreateScheduleState state) {
        state.getRule().getEffectiveSchedules().setMapDisabled(state.getRule().getBlackoutSchedules().getMapAdded());
        state.getRule().getBlackoutSchedules().setMapDisabled(state.getRule().getEffectiveSchedules().getMapAdded());
    }
}
