/*
 * Orders TopologyTypeWrapper objects by name through StringBaseComparator's compareImpl and its
 * order setting. FieldName offers TopologyName as its only field, and a tie on name is broken by
 * ID.
 */
package com.raldaro.nitro.admin.ui.data.retention;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

public class TopologyTypeComparator extends StringBaseComparator implements
		Comparator<TopologyTypeWrapper> {
	private static final long serialVersionUID = -6423552147788850184L;

	public enum FieldName {
		TopologyName
	};

	private FieldName type = FieldName.TopologyName;

	public TopologyTypeComparator() {

	}

	public TopologyTypeComparator(FieldName f) {
		setField(f);
	}

	public TopologyTypeComparator(FieldName f, Order o) {
		setField(f, o);
	}

	public void setField(FieldName f, Order o) {
		if (f != null)
			type = f;
		if (o != null)
			order = o;
	}

	public void setField(FieldName f) {
		setField(f, StringBaseComparator.Order.Normal);
	}

	public int compare(TopologyTypeWrapper info1, TopologyTypeWrapper info2) {
		String info1String = null;
		String info2String = null;
		info1String = (info1 == null) ? null : info1.getName();
		info2String = (info2 == null) ? null : info2.getName();
		
		int result = compareImpl(info1, info1String, info2, info2String);
		
		// On a name tie under Normal order, the larger ID comes first, and a zero ID difference
		// still returns 1. Under any other order, the tie result from compareImpl is returned
		// unchanged.
		if (result == 0 && info1 != null && info2 != null)
		{
			long val = (info1.getId() - info2.getId());
			if (order == Order.Normal)
			{
				if (val > 0)
					return -1;
				return 1;
			}
		}
		return result;
	}
}
