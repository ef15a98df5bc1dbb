/*
 * Holds a severity tab's open flag, selected tab index, action id and whether the action list is
 * shown; defaults are closed, index 0, empty id and list shown.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

public class SeverityTabStateHolder {
	private boolean isOpen = false;
	private int openTabIndex = 0;
	private String actionId = ""; 
	private boolean isActionList = true;
	
	public int getOpenTabIndex() {
		return openTabIndex;
	}

	public void setOpenTabIndex(int openTabIndex) {
		this.openTabIndex = openTabIndex;
	}

	public boolean getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	} 
	
	public boolean getIsActionList() {
		return isActionList;
	}

	public void setIsActionList(boolean isActionList) {
		this.isActionList = isActionList;
	}

	
}
