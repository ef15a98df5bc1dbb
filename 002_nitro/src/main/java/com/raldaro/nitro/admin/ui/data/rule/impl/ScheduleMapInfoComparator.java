/*
 * Orders ScheduleMapInfo entries by their value and, when values tie, by their key. Each string
 * comparison is passed to compareImpl from StringBaseComparator.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

public class ScheduleMapInfoComparator extends StringBaseComparator implements Comparator<ScheduleMapInfo> {
	private static final long serialVersionUID = 1285798092571370350L;

	@Override
	public int compare(ScheduleMapInfo info1, ScheduleMapInfo info2) {
		String info1String = info1.getValue();
		String info2String = info2.getValue();
		int returnval = compareImpl(info1, info1String, info2, info2String);
		// Keys are compared only when the values compare equal, so entries with distinct keys
		// still get a fixed order.
		if (returnval == 0) {
			info1String = info1.getKey();
			info2String = info2.getKey();
			returnval = compareImpl(info1, info1String, info2, info2String);
		}
		return returnval;
	}

}
