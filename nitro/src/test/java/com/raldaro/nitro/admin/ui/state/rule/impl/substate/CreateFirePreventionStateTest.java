package com.raldaro.nitro.admin.ui.state.rule.impl.substate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.admin.ui.data.rule.impl.FireConsecutive;
import com.raldaro.nitro.admin.ui.state.rule.CreateRuleSubstate;
import com.raldaro.nitro.admin.ui.state.rule.impl.CreateCompleteRuleState;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;

/**
 * The fire prevention tab of the rule wizard is complete only when the selected strategies are valid.
 */
public class CreateFirePreventionStateTest {

    @Test
    public void theConsecutiveStrategyNeedsAtLeastOneHit() {
        CreateCompleteRuleState wizard = new CreateCompleteRuleState(new HashMap<String, String>(), new HashSet<String>(),
            new HashSet<String>(), new HashMap<String, Set<String>>(), new HashSet<String>(), Locale.ENGLISH);
        wizard.setCurrentSubstate(RuleActionConstants.CREATESUBTAB.FIRE_PREVENTION.ordinal());
        CreateRuleSubstate tab = wizard.getCurrentSubstate();
        FireConsecutive consecutive = tab.getRule().getFirePrevention().getFireConsecutive();
        consecutive.setIsSelected(true);

        consecutive.setN(0);
        assertFalse(tab.getIsComplete());
        consecutive.setN(3);
        assertTrue(tab.getIsComplete());
    }
}
