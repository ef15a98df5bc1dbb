/*
 * A Rulette that adds an mCurrentAlarm field and passes its scope object id and parent rule
 * straight to Rulette.
 */
package com.raldaro.nitro.service.rule.rule;

import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

public class SeverityFamilyRulette extends Rulette {

	protected Alarm mCurrentAlarm;

	public SeverityFamilyRulette(String scopingTopologyObjectId, Rule parentRule) {
		super(scopingTopologyObjectId, parentRule);
	}

}
