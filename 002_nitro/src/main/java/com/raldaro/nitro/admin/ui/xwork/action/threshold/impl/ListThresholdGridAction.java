/*
 * Backs a threshold grid page. execute only resets the message list, while deleteThresholds walks
 * the bound selectedItems ids, deletes each one through the threshold service and drops its cached
 * row. It then records the outcome in the isError and isSaved flags that the view reads. Every
 * path returns SUCCESS, so the page must tell success from failure by those flags and getErrorMsg.
 */
package com.raldaro.nitro.admin.ui.xwork.action.threshold.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.threshold.ThresholdAction;

import java.util.ArrayList;
import java.util.List;

public class ListThresholdGridAction extends ThresholdAction 
{
    static final private LogCategory CAT = LogCategory.getInstance(ListThresholdGridAction.class);
	private boolean isError =false;
	private boolean isSaved = false;
	private ArrayList<String> errorMsg = new ArrayList<String>();
    private List<String> selectedItems = null;

	/**
	 * Clears the error messages.
	 */
	@Override
	public String execute() 
	{
		clearErrorMsg();
		return SUCCESS;

	}
	
	/**
	 * 
	 * Deletes the selected thresholds.
	 * 
	 * @return SUCCESS
	 * 
	 */
	public String deleteThresholds() 
	{
		clearErrorMsg();
		// A null selection is flagged as an error but adds no message; an empty list passes the
		// loop and ends as saved.
		if (getSelectedItems()==null) {
			this.isSaved = false;
			this.isError = true;
			return SUCCESS;
		}
		try 
		{
			// Deletion stops at the first exception, and ids handled before it stay deleted with
			// their cache rows removed.
			for (String id:getSelectedItems())
			{
				getThresholdService().deleteThreshold(id);
				deleteRowCache(id);
			}
		} catch (Exception e) {
			CAT.debug("Exception deleting thresholds", e);
			setErrorMsg(String.valueOf(e));
			this.isSaved = false;
			this.isError = true;
			return SUCCESS;
		}
		this.isSaved = true;
		this.isError = false;
		return SUCCESS;
	}

	/**
	 * Appends rather than replaces, so messages build up until clearErrorMsg runs at the start of
	 * each action method.
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg.add(errorMsg);
	}

	public boolean getIsError() {
		return isError;
	}
	
	public boolean getIsSaved() {
		return isSaved;
	}

	public String getErrorMsg() {
		if (errorMsg==null || errorMsg.size()==0){
			return "";
		}
		// Uses the list's toString, so two messages "a" and "b" give "[a, b]".
		return String.valueOf(errorMsg);
	}

	public void clearErrorMsg() {
		errorMsg.clear();
	}

	public List<String> getSelectedItems() 
	{
		return selectedItems;
	}

	public void setSelectedItems(List<String> selectedItems) 
	{
		this.selectedItems = selectedItems;
	}
}
