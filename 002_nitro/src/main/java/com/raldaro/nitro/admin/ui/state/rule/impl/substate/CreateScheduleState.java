/*
 * The schedule sub-tab of rule creation. It identifies itself as a schedule view and always
 * reports complete, so choosing schedules is never required to finish creating a rule.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl.substate;

import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;

public class CreateScheduleState extends CreateRuleSubstate {
    public CreateScheduleState(CreateCompleteRuleState parent) {
        super(parent);
    }

    @Override
    public boolean getIsSchedules() {
        return true;
    }

    @Override
    public boolean getIsComplete() {
        return true;
    }

    @Override
    public RuleActionConstants.CREATESUBTAB getType() {
        return RuleActionConstants.CREATESUBTAB.SCHEDULE;
    }
}
