/*
 * Holds one named schedule for editing in the admin UI. The name and description are copied into
 * editable fields, each sub-schedule of a union schedule is wrapped in a ScheduleDetailsWrapper,
 * and the caller's read, write and control rights are captured at construction. Edits stay local
 * until updateName, updateDescription, setSchedules or deleteSelected push them onto the wrapped
 * NamedScheduleInterface. copy creates a new named schedule through the schedule service, with
 * copies of every detail.
 */
package com.raldaro.nitro.admin.ui.data.schedule.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleCreateException;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class NamedScheduleWrapper
{
	private static final LogCategory CAT = LogCategory
			.getInstance(NamedScheduleWrapper.class);
	private Locale locale;
	private NamedScheduleInterface original;
	
	/**
	 * Null only when the wrapper was built around a null schedule; getSchedulesSize guards that
	 * case by returning 0.
	 */
	private ArrayList<ScheduleDetailsWrapper> schedules;
	
	/**
	 * Set only after every sub-schedule of a union has been wrapped without error.
	 */
	private boolean isKnownSchedule = false;

	private String description = null;
	private String scheduleName = null;
	
	/**
	 * String indexes into schedules, consumed and then cleared by deleteSelected.
	 */
	private List<String> selectedItems = new ArrayList<String>();
	private SecurityHelper securityHelper; 
	
	private boolean canRead = false;
	private boolean canWrite = false;
	private boolean canControl = false;

	
	public NamedScheduleWrapper(NamedScheduleInterface schedule, Locale mLocale, SecurityHelper mSecurityHelper)
	{
		this(schedule,mLocale,mSecurityHelper,true);
	}
	
	/**
	 * With shouldSetSecurityConstraints false, all three rights are granted without asking the
	 * helper, as copy does for a freshly made schedule. A null schedule returns early and leaves
	 * the rights false and the name, description and schedule list null; methods that dereference
	 * the original, such as getId, then throw NullPointerException.
	 */
	public NamedScheduleWrapper(NamedScheduleInterface schedule, Locale mLocale, SecurityHelper mSecurityHelper, boolean shouldSetSecurityConstraints)
	{
		setLocale(mLocale);
		securityHelper = mSecurityHelper;
		original = schedule;
				
		if (original == null) {
			return;
		}
				
		if (shouldSetSecurityConstraints){
			boolean rwc[] = mSecurityHelper.canReadWriteControl(original.getId());
			canRead = rwc[0];
			canWrite = rwc[1];
			canControl = rwc[2];
		} else {
			canRead = true;
			canWrite = true;
			canControl = true;
		}
		description = original.getDescription();
		scheduleName = original.getName();

		schedules = new ArrayList<ScheduleDetailsWrapper>();
		// A schedule that is not a union leaves the list empty and isKnownSchedule false.
		if (original.getSchedule() instanceof UnionScheduleInterface) {
				setScheduleDetailsWrapper((UnionScheduleInterface)original.getSchedule());
		}
	}

	/**
	 * Requires a non-null original. The list is cleared first so that the rebuilt details replace
	 * the old ones rather than add to them.
	 */
	public void setSchedules(UnionScheduleInterface us){
		schedules.clear();
		original.setSchedule(us);
		setScheduleDetailsWrapper(us);
	}
	
	private void setScheduleDetailsWrapper(UnionScheduleInterface us)
	{
		// One timestamp is shared so that every detail wrapper is computed against the same
		// instant. If a wrapper throws, the ones already added stay in the list and
		// isKnownSchedule keeps its previous value.
		long currenttime = System.currentTimeMillis();
		try {
			for (ScheduleInterface sc : us.getSchedules()) {
					schedules.add(new ScheduleDetailsWrapper(sc, currenttime, getLocale()));
			}
			isKnownSchedule = true;
		} catch (Exception e) {
			CAT.debug("the schedule does not seem to be a known schedule", e);
		}
	}
	
	public NamedScheduleInterface getOriginal()
	{
		return original;
	}
	
	public void updateName() {
		original.setName(getName());
	}

	public void updateDescription() throws Exception{
		// Accepts at most 65535 characters; a null description passes and is written as null. The
		// exception carries the localized validate.schedule.descriptionsize message, and the
		// original is left unchanged.
		if(getDescription() != null && getDescription().length() >= 65536) {
			throw new Exception(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.schedule.ScheduleMessages", getLocale()).getString("validate.schedule.descriptionsize"));
		}
		original.setDescription(getDescription());
	}
	
	/**
	 * Indexes are resolved to wrappers before anything is removed, so earlier removals cannot
	 * shift later indexes. Selecting "0" and "2" from [A, B, C] leaves [B], whereas removing by
	 * index in turn would find index 2 out of range once A was gone. A non-numeric or out-of-range
	 * index, or a non-union schedule, returns false, and a bad index fails before any removal. On
	 * success the remaining originals replace the union's list and the selection is cleared.
	 */
	public boolean deleteSelected()
	{
		try {
			ArrayList<ScheduleDetailsWrapper> removeCandidate = new ArrayList<ScheduleDetailsWrapper>();
			for (String ind : selectedItems){
				removeCandidate.add(schedules.get(Integer.parseInt(ind)));
			}
			for (ScheduleDetailsWrapper deletingItem : removeCandidate) {
				schedules.remove(deletingItem);
			}
			List<ScheduleInterface> latestList = new ArrayList<ScheduleInterface>(schedules.size());
			for (ScheduleDetailsWrapper sc : schedules){
				latestList.add(sc.getOriginal());
			}
			UnionScheduleInterface us = (UnionScheduleInterface)original.getSchedule();
			us.setSchedules(latestList);
			selectedItems.clear();
			return true;
			
		} catch (Exception e) {
			CAT.debug("NamedScheduleWrapper.deleteSelected got an exception: " + e, e);
		}
		return false;
	}
	

	public void setName(String nm) {
		scheduleName = nm;
	}
	
	public String getName() {
		return scheduleName;
	}	
	
	public void setDescription(String mDescription) {
		description = mDescription;
	}
	
	public String getDescription() {
		return description;		
	}	
	
	public boolean getIsKnownSchedule()   {
		return isKnownSchedule;
	}
	
	/**
	 * get the size of the schedules
	 */
	public int getSchedulesSize(){
		if (schedules == null) {
			return 0;
		}
		return schedules.size(); 
	}

	/**
	 * get an array list of schedules 
	 * @return ArrayList of schedules
	 */
	public ArrayList<ScheduleDetailsWrapper> getSchedules()	{
		return schedules;
	}	
	
	/**
	 * get the selected items, this is a list which holds the indexes of the selected schedules
	 */
	public List<String> getSelectedItems() {
		return selectedItems;
	}
	
	/**
	 * set the selected items 
	 * @param selectedItems
	 */
	public void setSelectedItems(List<String> selectedItems) {
		// Stores the given list itself, so a successful deleteSelected clears the caller's list
		// too.
		this.selectedItems = selectedItems;
	}

	public String getId() {
		return original.getId();
	}
	
	/**
	 * Returns null for a null original. The new schedule is named with the localized copy_of
	 * label, a space and the old name, and gets the same description. It gets a new union holding
	 * a copy of each detail only if there is at least one detail. The returned wrapper has all
	 * rights granted.
	 */
	public NamedScheduleWrapper copy(ScheduleServiceInterface factory) throws ScheduleCreateException {
		if (original ==null) {
			return null;
		}
		NamedScheduleInterface newOrg = factory.createNamedSchedule(ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", getLocale()).getString("copy_of")+" "+original.getName());
		newOrg.setDescription(original.getDescription());
		if (schedules != null) {
			UnionScheduleInterface newUnion = newOrg.createUnionSchedule();
			List<ScheduleInterface> newList = new ArrayList<ScheduleInterface>(schedules.size());
			for (ScheduleDetailsWrapper singleSc :	schedules)	{
				newList.add(singleSc.copy(newUnion).getOriginal());
			}
			if (newList.size() > 0) {
				newUnion.setSchedules(newList);
				newOrg.setSchedule(newUnion);
			}
		}
		
    return new NamedScheduleWrapper(newOrg, getLocale(), securityHelper, false);
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	// Security helper
	public boolean getCanRead(){
		return canRead;
	}
	
	public boolean getCanWrite(){
		return canWrite;
	}
	
	public boolean getCanControl(){
		return canControl;
	}

	public Date getLastChanged() {
		return original.getLastChanged();
	}

	public String getLastChangedString() {
		// Uses the same RuleActionConstants formatter and locale as
		// ScheduleGridServerRow.getLastModified.
		return RuleActionConstants.getDateFormatter(getLocale()).format(getLastChanged());
	}

}
