/*
 * A schedule editing state for a rule. isChanged compares the effective and blackout schedule ids
 * chosen in the editor (the wrapper's added lists) with the ids stored on the rule itself.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;

import java.util.Set;
import java.util.TreeSet;

public class EditSchedulesState extends RuleState {
    public EditSchedulesState(RuleWrapper rule) {
        super();
        setRule(rule);
    }

    @Override
    public boolean getIsSchedules(){
        return true;
    }

    public boolean isChanged(){
        Set<String> tmpEffective=getRule().getEffectiveSchedules().getListAdded();
        Set<String> tmpBlackout=getRule().getBlackoutSchedules().getListAdded();
        Set<String> currentEffective=getRule().getRule().getEffectiveScheduleIds();
        Set<String> currentBlackout=getRule().getRule().getBlackOutScheduleIds();
        // A null stored set counts as empty, so a rule with no schedules matches an empty edit
        // list.
        if(currentEffective==null)currentEffective=new TreeSet<String>();
        if(currentBlackout==null)currentBlackout=new TreeSet<String>();
        // Sizes are compared first. With equal sizes, containsAll holding means the two sets have
        // the same ids. For example, {a,b} against {a,c} has equal sizes but fails containsAll, so
        // it counts as changed.
        if(tmpEffective.size()!=currentEffective.size() || tmpBlackout.size()!=currentBlackout.size()){
            return true;
        }
        // An empty edit list with equal size means the stored set is empty too, so no further
        // check is needed.
        if(tmpEffective.size()>0){
            if(!tmpEffective.containsAll(currentEffective)){
                return true;
            }
        }
        if(tmpBlackout.size()>0){
           if(!tmpBlackout.containsAll(currentBlackout)){
               return true;
           }
       }

        return false;
    }

}
