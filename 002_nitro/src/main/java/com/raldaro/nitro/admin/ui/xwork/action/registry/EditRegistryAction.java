/*
 * Loads one registry variable for editing and wraps it, together with every schedule the caller
 * may see, in a RegistryVariableHelper that also carries the caller's read, write and control
 * rights. The variable is found by name; setId turns an id into that name through the registry
 * service, so a name or id must be bound before initVariable runs. The no-argument initVariable
 * builds a new helper, while the two-argument form can refill a helper passed in. The move index
 * and direction are plain request values kept for the form.
 */
package com.raldaro.nitro.admin.ui.xwork.action.registry;

import com.raldaro.nitro.admin.ui.data.registry.impl.RegistryVariableHelper;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class EditRegistryAction extends RegistryAction {

	private String from;

	private String variableName;

	/**
	 * Stays -1 until a request sets it; the direction defaults to up.
	 */
	private int moveUpDownIndex = -1;

	private boolean isMoveUp = true;

	private RegistryVariableHelper registryVariable;

	/**
	 * Reused on every getScheduleInfo call, which locks on this list while it refills it.
	 */
	private List<ScheduleInfo> currentScheduleInfo = new ArrayList<ScheduleInfo>();

	public String getFrom() {
		return from;
	}

	public void setFrom(String mFrom) {
		from = mFrom;
	}

	public String getVariableName() {
		return variableName;
	}

	/**
	 * Resolves the name at bind time, so the registry service must already be injected, and it
	 * replaces any name set before.
	 */
	public void setId(String mId) {
		this.variableName = getRegistryService().getVariableNameFromId(mId);
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	protected void initVariable() throws RegistryNotFoundException, FinderException {
		initVariable(true, null);
	}

	/**
	 * A null cHelper makes a new helper; otherwise the given helper is kept and only its variable
	 * is replaced, with shouldRefreshAll passed on.
	 */
	protected void initVariable(boolean shouldRefreshAll, RegistryVariableHelper cHelper)
			throws RegistryNotFoundException, FinderException {
		initSecurityHelper();

		registryVariable = cHelper;
		RegistryVariableInterface registryVariableIf =
				getRegistryService().editRegistryVariable(getVariableName());

		List<ScheduleInfo> availSchedules =
				getScheduleInfo(getScheduleService().getAllSchedulesInfo());

		if (registryVariable == null) {
			registryVariable =
					new RegistryVariableHelper(registryVariableIf, availSchedules, getLocale());
		} else {
			registryVariable.setVariable(registryVariableIf, shouldRefreshAll);
		}
		// The returned array holds read, write and control at indices 0, 1 and 2.
		boolean[] rwc = getSecurityHelper().canReadWriteControl(registryVariableIf.getId());
		registryVariable.setCanRead(rwc[0]);
		registryVariable.setCanWrite(rwc[1]);
		registryVariable.setCanControl(rwc[2]);
	}

	protected List<ScheduleInfo> getScheduleInfo(
			Collection<com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo> orgInfo) {
		initSecurityHelper();
		// Clears and refills the shared list, so the view returned by an earlier call shows the
		// new contents too.
		synchronized (this.currentScheduleInfo) {
			this.currentScheduleInfo.clear();
			for (com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInfo eInfo : orgInfo) {
				boolean[] rwc = getSecurityHelper().canReadWriteControl(eInfo.getId());
				// Only the write and control flags come from the security check; the third
				// argument is always true.
				this.currentScheduleInfo.add(new ScheduleInfo(eInfo, getLocale(), true, rwc[1],
						rwc[2]));
			}

		}
		return Collections.unmodifiableList(this.currentScheduleInfo);
	}

	public int getMoveUpDownIndex() {
		return moveUpDownIndex;
	}

	public void setMoveUpDownIndex(int moveUpDownIndex) {
		this.moveUpDownIndex = moveUpDownIndex;
	}

	public boolean isMoveUp() {
		return isMoveUp;
	}

	public void setIsMoveUp(boolean isMoveUp) {
		this.isMoveUp = isMoveUp;
	}

	public RegistryVariableHelper getRegistryVariable() {
		return registryVariable;
	}

}
