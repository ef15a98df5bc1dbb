/*
 * Adds nothing to ScheduleState; it only passes the locale and the license flag up to it.
 */
package com.raldaro.nitro.admin.ui.state.schedule.impl;

import com.raldaro.nitro.admin.ui.state.schedule.ScheduleState;

import java.util.Locale;

public class ListScheduleGridState extends ScheduleState {
	public ListScheduleGridState(Locale locale, boolean isLicensed) {
		super(locale, isLicensed);
	}
}
