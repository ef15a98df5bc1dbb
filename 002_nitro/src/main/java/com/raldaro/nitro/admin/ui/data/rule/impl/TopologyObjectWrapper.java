/*
 * Pairs a topology object's name with its id and also serves as a Comparator that orders such
 * pairs by name, ignoring case in the default locale.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class TopologyObjectWrapper implements Comparator, Serializable {
	private static final long serialVersionUID = -4402414012963700083L;
	private String name;
	private String id;

	public TopologyObjectWrapper(String name, String id) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		// A null id comes back as the string "null".
		return String.valueOf(id);
	}

	@Override
	public int compare(Object o1, Object o2) {
		if (((o1 instanceof TopologyObjectWrapper) && (o2 instanceof TopologyObjectWrapper))) {
			return compare((TopologyObjectWrapper) o1, (TopologyObjectWrapper) o2);
		} else {
			// Arguments that are not both wrappers compare as equal.
			return 0;
		}
	}

	private int compare(TopologyObjectWrapper obj1, TopologyObjectWrapper obj2) {
		// Null wrappers and null names sort before any named wrapper and tie with each other.
		if ((obj1 == null) || (obj1.getName() == null)) {
			if ((obj2 == null) || (obj2.getName() == null)) {
				return 0;
			} else
				return -1; //so a <b
		} // a>b
		else if ((obj2 == null) || (obj2.getName() == null)) {
			return 1;
		} else {
			return obj1.getName().toLowerCase(Locale.getDefault()).compareTo(obj2.getName().toLowerCase(Locale.getDefault()));
		}
	}
}
