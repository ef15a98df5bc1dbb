/*
 * The fire prevention sub-tab of rule creation. getIsComplete checks each of the three strategy
 * options from the rule's FirePreventionStrategyHelper, but only when that option exists and is
 * selected. An absent or unselected option never blocks completion.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl.substate;

import com.raldaro.nitro.admin.ui.data.rule.impl.FirePreventionStrategyHelper;
import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;

public class CreateFirePreventionState extends CreateRuleSubstate {
    public CreateFirePreventionState(CreateCompleteRuleState parent) {
        super(parent);
    }

    @Override
    public boolean getIsFirePreventionStrategy() {
        return true;
    }

    @Override
    public boolean getIsComplete() {
        FirePreventionStrategyHelper fHelper= getRule().getFirePrevention();
        // The NooM option must pass its own isValid check when selected.
        if(fHelper.getFireNooM()!=null&&fHelper.getFireNooM().getIsSelected()){
            if(!fHelper.getFireNooM().isValid()){
                return false;
            }
        }
        // For the instance-in-time option, only its N value is validated.
        if(fHelper.getFireInstanceInTime()!=null&&fHelper.getFireInstanceInTime().getIsSelected()){
            if(!fHelper.getFireInstanceInTime().getN().validate())
                return false;
        }
        if(fHelper.getFireConsecutive()!=null&&fHelper.getFireConsecutive().getIsSelected()){
            // At least one hit is needed for N consecutive hits.
            if(fHelper.getFireConsecutive().getN()<1){
                return false;
            }
        }
        // Reached when no selected option failed, including when none is selected at all.
        return true;
    }

    @Override
    public RuleActionConstants.CREATESUBTAB getType() {
        return RuleActionConstants.CREATESUBTAB.FIRE_PREVENTION;
    }
}
