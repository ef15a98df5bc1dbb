package com.raldaro.nitro.admin.ui.data.rule.impl;

import java.util.Map;

/**
 * One schedule of the selection list: its id (key), its display name (value) and whether it can
 * still be chosen.
 */
public class ScheduleMapInfo {
	private final String key;

	private final String value;

	private boolean isAvailable = true;

	public ScheduleMapInfo(Map.Entry<String, String> entry) {
		this.key = entry.getKey();
		this.value = entry.getValue();
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public boolean getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
}
