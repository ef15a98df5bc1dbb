/*
 * Compares submitted fire prevention form values with the rule's stored settings to tell whether
 * anything changed. isChanged first checks the three selection flags against their original
 * selections, then compares the numbers of each strategy the form marks as selected, and returns
 * true at the first difference.
 */
package com.raldaro.nitro.admin.ui.state.rule.impl;

import com.raldaro.nitro.admin.ui.data.rule.impl.RuleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleState;

public class EditFirePreventionStrategyState
	extends RuleState
{
	/**
	 * Used for editing fire prevention strategies
	 */
	public EditFirePreventionStrategyState(RuleWrapper rule)
	{
		setRule(rule);
	}

	@Override
	public boolean getIsFirePreventionStrategy()
	{
		return true;
	}

	/**
	 * Numbers of a strategy that is not selected are never compared. The time window is compared
	 * field by field, not as a total, so a stored 0h 5m 0s against submitted 0, 300, 0 counts as
	 * changed.
	 */
	public boolean isChanged(boolean isFireConsecutive, int fireConsectiveN,
		boolean isFireNooM, int fireNooMN,
		int fireNooMM, boolean isInstanceInTime,
		int tmpHour, int tmpMinute, int tmpSecond)
	{
		if (getRule().getFirePrevention().getFireConsecutive().getOriginalSelection() !=
			isFireConsecutive)
		{
			return true;
		}

		if (getRule().getFirePrevention().getFireNooM().getOriginalSelection() !=
			isFireNooM)
		{
			return true;
		}

		if (getRule().getFirePrevention().getFireInstanceInTime().getOriginalSelection() !=
			isInstanceInTime)
		{
			return true;
		}

		if (isFireConsecutive)
		{
			if (getRule().getFirePrevention().getFireConsecutive().getN() != fireConsectiveN)
			{
				return true;
			}
		}

		if (isFireNooM)
		{
			if (getRule().getFirePrevention().getFireNooM().getN() != fireNooMN)
			{
				return true;
			}
			if (getRule().getFirePrevention().getFireNooM().getM() != fireNooMM)
			{
				return true;
			}
		}

		if (isInstanceInTime)
		{
			if (getRule().getFirePrevention()
				.getFireInstanceInTime().getN().getHour().longValue() !=
				tmpHour)
			{
				return true;
			}
			if (getRule().getFirePrevention()
				.getFireInstanceInTime().getN().getMinute().longValue() !=
				tmpMinute)
			{
				return true;
			}
			if (getRule().getFirePrevention()
				.getFireInstanceInTime().getN().getSecond().longValue() !=
				tmpSecond)
			{
				return true;
			}
		}
		return false;
	}
}
