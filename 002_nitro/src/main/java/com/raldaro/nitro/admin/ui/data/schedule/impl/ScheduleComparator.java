package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

/**
 * Orders schedule infos by name, description or next run time, with the id breaking ties.
 */
public class ScheduleComparator extends StringBaseComparator implements Comparator<ScheduleInfo> {

	private static final long serialVersionUID = 8870618709594473613L;


	public enum FieldName {
		ScheduleName, Description, NextScheduled
	};

	private FieldName type = FieldName.ScheduleName;
	
	public ScheduleComparator() {
		
	}
	
	public ScheduleComparator(FieldName f) {
		setField(f);
	}
	
	public ScheduleComparator(FieldName f, Order o) {
		setField(f,o);
	}
	
	/**
	 * 
	 * @param f
	 *            - the FieldName which to sort on
	 * @param o
	 *            - the order, normal, reversed
	 */
	public void setField(FieldName f, Order o) {
		if (f != null) {
			type = f;
		}
		if (o != null) {
			order = o;
		}
	}

	public void setField(FieldName f) {
		setField(f, Order.Normal);
	}

	public int compare(ScheduleInfo info1, ScheduleInfo info2) {

		String info1String = null;
		String info2String = null;

		if (type == FieldName.Description) {
			if( info1 != null ) {
				info1String = info1.getDescription();
			}
			if( info2 != null ) {
				info2String = info2.getDescription();
			}
		} else 	if (type == FieldName.NextScheduled) {
			// Next-run order is descending by value difference, flipped when the order is
			// reversed; equal times fall back to comparing the ids.
			long val = info2.getNextSchedule() - info1.getNextSchedule();
			if( val == 0 ) {
				info1String = info1.getId();
				info2String = info2.getId();			
			} else if( order == Order.Normal) {
				if (val > 0) {
					return -1;
				}
				return 1;
			} else {
				if (val > 0) {
					return 1;
				}
				return -1;
			}
		} else {

			if( info1 != null ) {
				info1String = info1.getName();
			}
			if( info2 != null ) {
				info2String = info2.getName();
			}
		}

		int result = compareImpl(info1, info1String, info2, info2String);
		// Equal keys fall back to the id so different schedules get a stable order.
		if( (0 == result) && (info1 != null) && (info2 != null)) {
			// if the compared values are the same, then compare the ids
			info1String = info1.getId();
			info2String = info2.getId();			
			result = compareImpl(info1, info1String, info2, info2String);
		}
		return result;
	}

	public FieldName getType() {
		return type;
	}

}
