/*
 * Wraps one string-to-integer map entry and exposes its key and value, both null when the entry is
 * null.
 */
package com.raldaro.nitro.wcf.type.license;

import java.util.Map;

public class AgentLicense {

	private Map.Entry<String, Integer> mapEntry;

	public AgentLicense(Map.Entry<String, Integer> data) {
		mapEntry = data;
	}

	public String getKey() {
		if (mapEntry == null) return null;
		return mapEntry.getKey();
	}

	public Integer getValue() {
		if (mapEntry == null) return null;
		return mapEntry.getValue();
	}
}
