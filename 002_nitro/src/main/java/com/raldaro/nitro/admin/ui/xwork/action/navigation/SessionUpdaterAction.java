/*
 * Action whose getState always returns "OK", whatever the state field holds.
 */
package com.raldaro.nitro.admin.ui.xwork.action.navigation;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;

@FindbugsSuppressWarnings(value="UUF_UNUSED_FIELD")
public class SessionUpdaterAction extends QuestActionSupport {
	private String state;

	public String getState() {
		return "OK";
	}
}
