/*
 * Orders DependencyWrapper values by name, then version, then match-type label, then description,
 * each passed to StringBaseComparator.compareImpl, and the first non-zero result wins. Because the
 * match type is a localized label, the order on that key can differ between locales. The decimal
 * string of each hashCode is passed as the last key.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

public class DependencyWrapperComparator extends StringBaseComparator implements
		Comparator<DependencyWrapper> {
	
	private static final long serialVersionUID = -7709917676385542928L;

	public DependencyWrapperComparator() {
	}

	/**
	 * The wrapper getters return "" instead of null, so compareImpl never receives a null field
	 * string here; a null wrapper throws on getName.
	 */
	public int compare(DependencyWrapper info1, DependencyWrapper info2) {
		String info1String = info1.getName();
		String info2String = info2.getName();
		int result = super.compareImpl(info1, info1String, info2, info2String);
		if (result != 0) {
			return result;
		}
		info2String = info2.getVersion();
		info1String = info1.getVersion();
		result = super.compareImpl(info1, info1String, info2, info2String);
		if (result != 0) {
			return result;
		}
		info2String = info2.getMatchType();
		info1String = info1.getMatchType();
		result = super.compareImpl(info1, info1String, info2, info2String);
		if (result != 0) {
			return result;
		}
		info2String = info2.getDescription();
		info1String = info1.getDescription();
		result = super.compareImpl(info1, info1String, info2, info2String);
		if (result != 0) {
			return result;
		}
		info2String = String.valueOf(info2.hashCode());
		info1String = String.valueOf(info1.hashCode());
		result = super.compareImpl(info1, info1String, info2, info2String);
		return result;
	}
}
